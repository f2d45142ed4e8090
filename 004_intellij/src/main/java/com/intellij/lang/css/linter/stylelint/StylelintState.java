package com.intellij.lang.css.linter.stylelint;

import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterRef;
import com.intellij.javascript.nodejs.util.NodePackage;
import org.jetbrains.annotations.NotNull;

/** The Stylelint settings of a project: the interpreter, the stylelint package, a configuration file, and whether JS files are linted too. */
public final class StylelintState {
  private final NodeJsInterpreterRef myInterpreterRef;
  private final NodePackage myStylelintPackage;
  private final String myConfigFilePath;
  private final boolean myProcessJS;

  public StylelintState(@NotNull NodeJsInterpreterRef interpreterRef, @NotNull NodePackage stylelintPackage,
                        @NotNull String configFilePath, boolean processJS) {
    myInterpreterRef = interpreterRef;
    myStylelintPackage = stylelintPackage;
    myConfigFilePath = configFilePath;
    myProcessJS = processJS;
  }

  public @NotNull NodeJsInterpreterRef getInterpreterRef() {
    return myInterpreterRef;
  }

  public @NotNull NodePackage getStylelintPackage() {
    // An empty path, as in the default state, means no package chosen.
    return myStylelintPackage;
  }

  /** The configuration file to use; empty: the one stylelint finds from the linted file. */
  public @NotNull String getConfigFilePath() {
    return myConfigFilePath;
  }

  /**
   * False in the default state: only style files are linted then.
   */
  public boolean processJS() {
    return myProcessJS;
  }
}
