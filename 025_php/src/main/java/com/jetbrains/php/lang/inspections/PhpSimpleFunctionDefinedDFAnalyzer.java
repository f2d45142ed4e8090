package com.jetbrains.php.lang.inspections;

import com.intellij.psi.PsiElement;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.codeInsight.dataFlow.reachingDefinition.PhpReachingDefinitionsDFAnalyzer;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;

import java.util.Map;

/**
 * The names a guard call defines, such as {@code function_exists('f')} or {@code defined('C')}: on the true branch the
 * name its first argument gives is defined, on the false branch it is not.
 */
public class PhpSimpleFunctionDefinedDFAnalyzer extends PhpReachingDefinitionsDFAnalyzer {
  /**
   * The guard function's name, such as function_exists or defined.
   */
  private final String myFunctionName;

  public PhpSimpleFunctionDefinedDFAnalyzer(String functionName) {
    myFunctionName = functionName;
  }

  @Override
  public Map<String, Boolean> performDFA(PsiElement condition, boolean result) {
    // A method call of the same name, as in $o->function_exists('f'), is no guard; names compare
    // as PHP function names do.
    if (condition instanceof FunctionReference && !(condition instanceof MethodReference) &&
        PhpLangUtil.equalsFunctionNames(myFunctionName, ((FunctionReference)condition).getName())) {
      PsiElement argument = ((FunctionReference)condition).getParameter(0);
      // Only a string literal names what is defined; a variable or a concatenated argument gives
      // null and falls to the base analysis.
      String name = argument instanceof StringLiteralExpression ? PhpCodeInsightUtil.toString((StringLiteralExpression)argument) : null;
      // An empty literal defines nothing. The one entry carries the branch, so
      // function_exists('f') on its false branch maps f to false.
      if (name != null && !name.isEmpty()) return Map.of(normalizeName(name), result);
    }
    // Every other condition goes to the plain reaching-definitions analysis.
    return super.performDFA(condition, result);
  }
}
