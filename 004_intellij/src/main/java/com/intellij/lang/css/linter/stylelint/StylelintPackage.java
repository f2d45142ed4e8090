package com.intellij.lang.css.linter.stylelint;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter;
import com.intellij.javascript.nodejs.util.NodePackage;
import com.intellij.openapi.project.Project;
import com.intellij.util.text.SemVer;
import org.jetbrains.annotations.NotNull;

import java.io.File;

/** The stylelint package a project lints with: its command-line script is bin/stylelint.js. */
public final class StylelintPackage {
  private final NodePackage myPackage;

  private StylelintPackage(@NotNull NodePackage nodePackage) {
    myPackage = nodePackage;
  }

  public static @NotNull StylelintPackage fromNodePackage(@NotNull Project project, @NotNull NodePackage nodePackage) {
    return new StylelintPackage(nodePackage);
  }

  /** Adds the package's command-line script; the interpreter that runs it is set on the command line afterwards. */
  public void addMainEntryJsFile(@NotNull GeneralCommandLine commandLine, @NotNull NodeJsInterpreter interpreter) throws ExecutionException {
    // Resolved against the package folder, e.g. the package folder, then bin, then stylelint.js.
    File script = new File(myPackage.getSystemDependentPath(), "bin" + File.separator + "stylelint.js");
    // Fails before the command line gets any script when the package folder has none.
    if (!script.isFile()) throw new ExecutionException("Cannot find the stylelint script " + script);
    commandLine.addParameter(script.getPath());
  }

  public @NotNull String getVersionStr() {
    SemVer version = myPackage.getVersion();
    // A package whose version can't be read reports "unknown".
    return version == null ? "unknown" : version.getRawVersion();
  }
}
