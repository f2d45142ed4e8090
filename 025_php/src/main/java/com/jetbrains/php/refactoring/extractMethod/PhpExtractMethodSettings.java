package com.jetbrains.php.refactoring.extractMethod;

import com.jetbrains.php.lang.psi.elements.PhpModifier;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.refactoring.PhpFunctionCodeGenerator;

import java.util.List;
import java.util.Set;

/** The new function or method of Extract Method: its signature, body and how its outputs get back to the caller. */
public interface PhpExtractMethodSettings extends PhpFunctionCodeGenerator.FunctionSettings {
  /** The variables the fragment sets that the code after it reads. */
  Set<PhpPsiElement> getOutputVariables();

  /** The variables the fragment reads that are set before it. */
  Set<PhpPsiElement> getInputVariables();

  /** Whether the outputs are passed back through by-reference parameters rather than returned. */
  boolean isPassOutputByReference();

  boolean isReplaceBreakContinueWithReturn();

  boolean generatePhpDoc();

  PhpParametersFolder getParameterFolder();

  String getName();

  List<PhpExtractMethodParameterInfo> getParameters();

  /** The visibility of a method; null for a function. */
  PhpModifier.Access getVisibility();

  boolean isDeclareStatic();

  boolean useTrailingCommaInParametersList();

  String getFunctionBody();

  /** The declared return type; empty for none. */
  String getReturnType();

  /** The parameters as declared in the signature. */
  @Override
  default List<String> getParameterTexts() {
    // In the order of getParameters, as the user last edited them.
    return getParameters().stream().map(PhpExtractMethodParameterInfo::getParameterPreviewText).collect(java.util.stream.Collectors.toList());
  }

  /** Whether the duplicates of the fragment are replaced with calls too. */
  default boolean processDuplicates() {
    // By default duplicates are left as they are.
    return false;
  }
}
