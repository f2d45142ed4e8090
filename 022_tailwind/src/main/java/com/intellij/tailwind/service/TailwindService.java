package com.intellij.tailwind.service;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.CapturingProcessRunner;
import com.intellij.execution.process.OSProcessHandler;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Couple;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The Tailwind classes of a project and the config files they come from. The classes of a config are listed by running
 * Tailwind 2 with Node.js over it: {@code tailwindcss} and {@code postcss} are found from the config's folder as Node
 * finds modules, and in the folder that the setting {@value #NODE_PATH_SETTING} names.
 */
public class TailwindService {
  private static final Logger LOG = Logger.getInstance(TailwindService.class);
  /** The config files Tailwind 2 reads. */
  private static final Set<String> CONFIG_FILE_NAMES = Set.of("tailwind.config.js", "tailwind.config.cjs");
  /** A node_modules folder where Node also looks for Tailwind. */
  public static final String NODE_PATH_SETTING = "tailwindcss.nodePath";

  /**
   * The declarations of one CSS rule that Tailwind generates for a class, as (property, value) pairs in order.
   */
  public static class CssClassInfo {
    public final List<Couple<String>> myProperties;

    public CssClassInfo(List<Couple<String>> properties) {
      myProperties = properties;
    }
  }

  /**
   * stamp is the config's last-modified time and size; a change in either one runs Tailwind again.
   */
  private record Classes(String stamp, Map<String, List<CssClassInfo>> infos) {
  }

  private final Project myProject;
  /** The classes of each config, kept while the config file stays as it was. */
  private final Map<Path, Classes> myClasses = new ConcurrentHashMap<>();

  public TailwindService(Project project) {
    myProject = project;
  }

  public static TailwindService getInstance(Project project) {
    return project.getService(TailwindService.class);
  }

  /**
   * Class name to the rules Tailwind generates for it, for the config that applies to the context.
   */
  public Map<String, List<CssClassInfo>> getAllCssClassInfos(PsiElement context) {
    PsiFile file = context.getContainingFile();
    // A file with no virtual file, or with no config in any of its folders, gets no classes.
    VirtualFile config = file == null || file.getVirtualFile() == null ? null : findConfigFile(file.getVirtualFile());
    if (config == null) return Collections.emptyMap();
    Path path = Path.of(config.getPath());
    try {
      String stamp = Files.getLastModifiedTime(path) + "/" + Files.size(path);
      Classes classes = myClasses.get(path);
      // Tailwind is run when the config has no entry yet or has changed since the last run.
      if (classes == null || !classes.stamp().equals(stamp)) {
        classes = new Classes(stamp, runTailwind(path));
        myClasses.put(path, classes);
      }
      return classes.infos();
    }
    catch (IOException e) {
      // Nothing is cached on failure, so the next call tries again.
      LOG.warn("Cannot list the Tailwind classes of " + path + ": " + e.getMessage());
      return Collections.emptyMap();
    }
  }

  /** The config in the nearest folder of the file, or null when none of its folders has one. */
  private static VirtualFile findConfigFile(VirtualFile file) {
    // The walk starts at the file's own folder and goes up, so the nearest folder with a config
    // wins.
    for (VirtualFile dir = file.getParent(); dir != null; dir = dir.getParent()) {
      for (String name : CONFIG_FILE_NAMES) {
        VirtualFile config = dir.findChild(name);
        if (config != null) return config;
      }
    }
    return null;
  }

  /** Runs the script beside this class with Node.js in the config's folder and reads the classes it prints. */
  private static Map<String, List<CssClassInfo>> runTailwind(Path config) throws IOException {
    String script;
    try (InputStream stream = TailwindService.class.getResourceAsStream("tailwindClasses.js")) {
      script = new String(stream.readAllBytes(), StandardCharsets.UTF_8);
    }
    // The script is passed as the -e code, and the config path as its argument.
    GeneralCommandLine commandLine = new GeneralCommandLine("node", "-e", script, config.toString())
      .withWorkDirectory(config.getParent().toFile()).withCharset(StandardCharsets.UTF_8)
      .withEnvironment("NODE_ENV", "development"); // a production run would purge the classes no template uses
    String nodePath = System.getProperty(NODE_PATH_SETTING);
    // NODE_PATH adds the named folder to where Node resolves tailwindcss and postcss.
    if (nodePath != null) commandLine.withEnvironment("NODE_PATH", nodePath);
    ProcessOutput run;
    try {
      run = new CapturingProcessRunner(new OSProcessHandler(commandLine)).runProcess();
    }
    catch (ExecutionException e) {
      // Wrapped so that a node that cannot start is handled like any other IOException: it is
      // logged and gives no classes.
      throw new IOException(e.getMessage(), e);
    }
    JsonElement output;
    try {
      output = JsonParser.parseString(run.getStdout());
    }
    catch (RuntimeException e) {
      // Output that is not JSON falls through to the failure below, with stderr in the message.
      output = null;
    }
    if (run.getExitCode() != 0 || output == null || !output.isJsonObject()) throw new IOException("Tailwind failed: " + run.getStderr());
    // LinkedHashMap keeps the order in which the script printed the classes.
    Map<String, List<CssClassInfo>> result = new LinkedHashMap<>();
    // The expected shape is {"class": [rule, ...]}, where each rule is a list of [property, value]
    // pairs. For example, {"p-4": [[["padding","1rem"]]]} gives p-4 one rule with padding: 1rem.
    // Any other shape throws IllegalStateException from Gson.
    for (Map.Entry<String, JsonElement> entry : output.getAsJsonObject().entrySet()) {
      List<CssClassInfo> infos = new ArrayList<>();
      for (JsonElement rule : entry.getValue().getAsJsonArray()) {
        List<Couple<String>> properties = new ArrayList<>();
        for (JsonElement declaration : rule.getAsJsonArray()) {
          JsonArray pair = declaration.getAsJsonArray();
          properties.add(Couple.of(pair.get(0).getAsString(), pair.get(1).getAsString()));
        }
        infos.add(new CssClassInfo(properties));
      }
      result.put(entry.getKey(), infos);
    }
    return result;
  }

  /**
   * Saves the unsaved Tailwind config files that apply to the file, that is, those in one of its parent directories.
   */
  public static void ensureTailwindConfigFileSaved(Project project, VirtualFile file) {
    FileDocumentManager manager = FileDocumentManager.getInstance();
    for (Document document : manager.getUnsavedDocuments()) {
      VirtualFile config = manager.getFile(document);
      // Only a config that has a parent folder can apply to the file.
      if (config == null || !CONFIG_FILE_NAMES.contains(config.getName()) || config.getParent() == null) continue;
      // Every config in the file's folder or above it is saved, not only the nearest one.
      for (VirtualFile dir = file.getParent(); dir != null; dir = dir.getParent()) {
        if (dir.equals(config.getParent())) {
          manager.saveDocument(document);
          break;
        }
      }
    }
  }
}
