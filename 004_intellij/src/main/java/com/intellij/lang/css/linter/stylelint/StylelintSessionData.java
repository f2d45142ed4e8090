/*
 * Carries the inputs of one stylelint run in one object: final fields set once by the constructor
 * and only read back through getters. The interpreter, package, working folder, configuration
 * path, file and text are annotated not null; only the syntax may be null. The class holds no
 * logic of its own.
 */
package com.intellij.lang.css.linter.stylelint;

import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** What one stylelint run needs: interpreter, package, working folder, configuration, the file and its text, the syntax, and whether to fix. */
public final class StylelintSessionData {
  private final NodeJsInterpreter myInterpreter;
  private final StylelintPackage myStylelintPackage;
  private final VirtualFile myWorkingDir;
  private final String myConfigFilePath;
  private final VirtualFile myFileToLint;
  /**
   * The text to lint travels beside the file, so a run need not read it from the file.
   */
  private final String myFileToLintContent;
  /**
   * Null when no syntax is given.
   */
  private final String mySyntax;
  private final boolean myRunStylelintFix;

  /**
   * Nothing is checked or copied here; nullness rests on the annotations and the callers.
   */
  public StylelintSessionData(@NotNull NodeJsInterpreter interpreter, @NotNull StylelintPackage stylelintPackage,
                              @NotNull VirtualFile workingDir, @NotNull String configFilePath, @NotNull VirtualFile fileToLint,
                              @NotNull String fileToLintContent, @Nullable String syntax, boolean runStylelintFix) {
    myInterpreter = interpreter;
    myStylelintPackage = stylelintPackage;
    myWorkingDir = workingDir;
    myConfigFilePath = configFilePath;
    myFileToLint = fileToLint;
    myFileToLintContent = fileToLintContent;
    mySyntax = syntax;
    myRunStylelintFix = runStylelintFix;
  }

  public @NotNull NodeJsInterpreter getInterpreter() {
    return myInterpreter;
  }

  public @NotNull StylelintPackage getStylelintPackage() {
    return myStylelintPackage;
  }

  public @NotNull VirtualFile getWorkingDir() {
    return myWorkingDir;
  }

  public @NotNull String getConfigFilePath() {
    return myConfigFilePath;
  }

  public @NotNull VirtualFile getFileToLint() {
    return myFileToLint;
  }

  public @NotNull String getFileToLintContent() {
    return myFileToLintContent;
  }

  public @Nullable String getSyntax() {
    return mySyntax;
  }

  public boolean isRunStylelintFix() {
    return myRunStylelintFix;
  }
}
