package com.jetbrains.php.refactoring;

import com.intellij.application.options.CodeStyle;
import com.intellij.psi.PsiFile;
import com.jetbrains.php.lang.formatter.PhpCodeStyleSettings;
import com.jetbrains.php.lang.psi.elements.Function;

/** Writes the text of functions. */
public abstract class PhpFunctionCodeGenerator {
  /** Whether the code style puts a comma after the last parameter of the function's file. */
  public static boolean useTrailingCommaInParametersList(Function function) {
    PsiFile file = function.getContainingFile();
    return file != null && file.getProject() != null &&
           CodeStyle.getCustomSettings(file, PhpCodeStyleSettings.class).PARAMETERS_LIST_TRAILING_COMMA;
  }
}
