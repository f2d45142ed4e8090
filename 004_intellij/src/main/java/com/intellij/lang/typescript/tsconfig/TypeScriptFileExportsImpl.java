package com.intellij.lang.typescript.tsconfig;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a TypeScript file brings into its program: the files its relative imports, re-exports and reference
 * directives name. Subclasses narrow which files are taken.
 */
public class TypeScriptFileExportsImpl {
  /** A module name after from, import or require (group 1), or the path of a reference directive (group 2). */
  private static final Pattern MODULE_REFERENCE =
    Pattern.compile("(?:\\bfrom\\s*|\\bimport\\s*\\(?\\s*|\\brequire\\s*\\(\\s*)[\"']([^\"']+)[\"']|<reference\\s+path\\s*=\\s*[\"']([^\"']+)[\"']");

  private final Project myProject;
  private final VirtualFile myFile;

  public TypeScriptFileExportsImpl(@NotNull Project project, @NotNull VirtualFile file) {
    myProject = project;
    myFile = file;
  }

  public @NotNull Project getProject() {
    return myProject;
  }

  public @NotNull VirtualFile getFile() {
    return myFile;
  }

  /** Whether a file found through an import is taken. */
  protected boolean isAcceptable(@Nullable VirtualFile virtualFile) {
    return virtualFile != null && virtualFile.isValid();
  }

  /** The acceptable files a file names by relative paths. */
  public @NotNull Set<VirtualFile> getReferencedFiles(@NotNull VirtualFile file) {
    Set<VirtualFile> result = new LinkedHashSet<>();
    String text;
    try {
      // The text is always read as UTF-8. A file that cannot be read gives an empty set, so one
      // unreadable file does not stop a graph walk.
      text = new String(file.contentsToByteArray(), StandardCharsets.UTF_8);
    }
    catch (IOException e) {
      return result;
    }
    Matcher matcher = MODULE_REFERENCE.matcher(text);
    while (matcher.find()) {
      String path = matcher.group(1) != null ? matcher.group(1) : matcher.group(2);
      // Bare module names are skipped, so packages are never followed: from "lodash" is dropped,
      // from "./a" is kept. Reference directive paths are kept with or without a leading dot.
      if (matcher.group(1) != null && !path.startsWith(".")) continue;
      VirtualFile referenced = TypeScriptFileImportsResolver.resolveRelativePath(file.getParent(), path);
      // referenced is null when nothing resolves, so overrides of isAcceptable must take null. The
      // linked set drops repeats and keeps the order of first mention.
      if (isAcceptable(referenced)) result.add(referenced);
    }
    return result;
  }
}
