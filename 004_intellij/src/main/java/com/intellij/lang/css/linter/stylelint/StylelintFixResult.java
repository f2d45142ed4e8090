package com.intellij.lang.css.linter.stylelint;

import com.intellij.lang.javascript.linter.JSLinterAnnotationResult;
import org.jetbrains.annotations.NotNull;

import java.util.List;

/** The result of {@code stylelint --fix} on a file's text: the fixed text that stylelint printed. */
public final class StylelintFixResult extends JSLinterAnnotationResult {
  private final String myOutput;

  private StylelintFixResult(@NotNull String output) {
    // No errors and the other base fields null: only the fixed text matters.
    super(null, List.of(), null, null);
    myOutput = output;
  }

  public static @NotNull StylelintFixResult create(@NotNull String output) {
    return new StylelintFixResult(output);
  }

  public @NotNull String getOutput() {
    return myOutput;
  }
}
