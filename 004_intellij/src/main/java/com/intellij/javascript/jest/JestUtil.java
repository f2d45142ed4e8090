package com.intellij.javascript.jest;

import com.google.gson.JsonElement;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessListener;
import com.intellij.execution.process.ProcessOutputTypes;
import com.intellij.javascript.nodejs.util.NodePackage;
import com.intellij.javascript.testing.JSTestRunnerUtil;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.PathUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Set;

public final class JestUtil {
  /**
   * Matched by exact package name.
   */
  private static final Set<String> REACT_SCRIPTS_FAMILY = Set.of("react-scripts", "react-app-rewired", "@craco/craco");
  /** The command each package is run as, where it differs from its name. */
  private static final Map<String, String> COMMANDS = Map.of("@angular/cli", "ng", "@craco/craco", "craco", "@vue/cli-service", "vue-cli-service");

  private JestUtil() {
  }

  public static boolean isJestOrJestCliPackage(@NotNull String packageName) {
    // An exact match only. The other packages in JestPackageProvider give false.
    return "jest".equals(packageName) || "jest-cli".equals(packageName);
  }

  public static boolean isReactScriptsFamilyPackage(@NotNull NodePackage nodePackage) {
    return REACT_SCRIPTS_FAMILY.contains(nodePackage.getName());
  }

  /**
   * The script that starts the package's command: its "bin" entry in package.json (the one named after the command
   * when there are several), else bin/&lt;command&gt;.js.
   */
  public static @NotNull File getJestMainJsFile(@NotNull NodePackage jestPackage) {
    String name = jestPackage.getName();
    // For example, "@scope/x" with no mapping gives "x", "jest-cli" gives "jest", and
    // "@angular/cli" gives "ng".
    String command = COMMANDS.getOrDefault(name, "jest-cli".equals(name) ? "jest" : PathUtil.getFileName(name));
    JsonElement bin = jestPackage.readPackageJson().get("bin");
    String script = null;
    // A string "bin" is the only script, whatever command it is called by.
    if (bin != null && bin.isJsonPrimitive()) {
      script = bin.getAsString();
    }
    else if (bin != null && bin.isJsonObject() && !bin.getAsJsonObject().keySet().isEmpty()) {
      JsonElement entry = bin.getAsJsonObject().get(command);
      // Without an entry named after the command, the first entry in the file's order is taken.
      script = (entry != null ? entry : bin.getAsJsonObject().entrySet().iterator().next().getValue()).getAsString();
    }
    // The script is taken relative to the package folder. For example, "bin/jest.js" under
    // /p/node_modules/jest.
    return new File(jestPackage.getSystemDependentPath(), script != null ? script : "bin/" + command + ".js");
  }

  /** The path with links resolved, as Jest sees test files; the path as it is when it cannot be resolved. */
  public static @NotNull String resolveFilePath(@NotNull String path) {
    try {
      // The canonical path is also absolute, with "." and ".." parts removed.
      return new File(path).getCanonicalPath();
    }
    catch (IOException e) {
      return path;
    }
  }

  /** The pattern that matches the one test file's path, whatever separator it is written with. */
  public static @NotNull String getTestFilePathPattern(@NotNull String testFilePath) {
    // A limit of -1 keeps empty parts, so a leading or trailing slash still yields a separator.
    // For example, "/a/b.js" gives ^, [\\/]a[\\/], the escaped "b.js", then $.
    String[] parts = FileUtil.toSystemIndependentName(testFilePath).split("/", -1);
    StringBuilder pattern = new StringBuilder("^");
    for (int i = 0; i < parts.length; i++) {
      // Slash or backslash both match between parts, so the pattern holds for paths written either
      // way.
      if (i > 0) pattern.append("[\\\\/]");
      pattern.append(JSTestRunnerUtil.escapeJavaScriptRegexp(parts[i]));
    }
    return pattern.append('$').toString();
  }

  /** The file the run is about: the test file, or else the working folder. */
  public static @Nullable VirtualFile findContextFile(@NotNull JestRunSettings runSettings) {
    // The test file wins over the working folder when both are set.
    String path = runSettings.getTestFileSystemDependentPath().isEmpty() ? runSettings.getWorkingDirSystemDependentPath()
                                                                          : runSettings.getTestFileSystemDependentPath();
    // When both are empty, the result is null. A path with no file behind it in the local file
    // system gives null too.
    return path.isEmpty() ? null : LocalFileSystem.getInstance().findFileByPath(FileUtil.toSystemIndependentName(path));
  }

  /**
   * Ends the process's output with a line break when its last text had none, so that the console's line-based filters
   * see the last line too.
   */
  public static void emitNewLineToFlushTrailingOutput(@NotNull ProcessHandler processHandler) {
    processHandler.addProcessListener(new ProcessListener() {
      // Marked volatile, as text events and the termination event may arrive on different threads.
      private volatile boolean myLineOpen;

      @Override
      public void onTextAvailable(@NotNull ProcessEvent event, @NotNull Key outputType) {
        // Host system messages are not counted, and empty text leaves the state as it was, so only
        // the process's own last text decides.
        if (outputType != ProcessOutputTypes.SYSTEM && !event.getText().isEmpty()) myLineOpen = !event.getText().endsWith("\n");
      }

      @Override
      public void processTerminated(@NotNull ProcessEvent event) {
        // One line break at most, and only when the process's last text ended mid-line.
        if (myLineOpen) {
          myLineOpen = false;
          // Sent as stdout, so the stdout filters see the finished line.
          processHandler.notifyTextAvailable("\n", ProcessOutputTypes.STDOUT);
        }
      }
    });
  }

  public static void notify(@NotNull Project project, @NotNull String title, @NotNull String content, @NotNull NotificationType type) {
    // "Jest" is the notification group id.
    new Notification("Jest", title, content, type).notify(project);
  }
}
