/*
 * Injects the language named by the \JetBrains\PhpStorm\Language attribute on the function
 * parameter that receives the string. It finds the call enclosing the element within its statement
 * and the index of the argument that holds the element. It then resolves the call to functions,
 * maps that argument to a parameter, and reads the attribute's first argument as a language ID.
 */
package com.jetbrains.php.injection;

import com.intellij.lang.Language;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveResult;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.completion.PhpCompletionContributor;
import com.jetbrains.php.lang.inspections.type.PhpParamsInspection;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ConcatenationExpression;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.Statement;

import java.util.Arrays;
import java.util.List;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpLanguageAttributeInjector extends PhpInjectorBase {
  public static final String LANGUAGE_ATTRIBUTE_FQN = "\\JetBrains\\PhpStorm\\Language";

  @Override
  public @Nullable Language doGetInjectedLanguage(@NotNull PsiElement context) {
    // The search stops at the enclosing statement, so a call outside the literal's own statement
    // is never used.
    FunctionReference call = PhpPsiUtil.getParentByCondition(context, true, FunctionReference.INSTANCEOF, Statement.INSTANCEOF);
    if (call == null) return null;
    List<PsiElement> arguments = Arrays.asList(call.getParameters());
    int argumentIndex = ContainerUtil.indexOf(arguments, it -> isPartOfInjectedArgument(context, it));
    if (argumentIndex < 0) return null;
    // The first resolved function that yields a mapped parameter, an attribute and an argument
    // value supplies the ID; the surrounding quotes are stripped.
    final String id =
      StreamEx.of(call.multiResolve(false))
              .map(ResolveResult::getElement).select(Function.class)
              .map(f -> PhpParamsInspection.getMappedParam(arguments, Arrays.asList(f.getParameters()), argumentIndex))
              .nonNull()
              .map(p -> ContainerUtil.getFirstItem(p.getAttributes(LANGUAGE_ATTRIBUTE_FQN)))
              .nonNull()
              .map(a -> ContainerUtil.getFirstItem(a.getArgumentsValues()))
              .nonNull()
              .map(l -> StringUtil.unquoteString(l.getValue()))
              .findFirst().orElse(null);

    // An ID with no registered language gives null, so nothing is injected.
    return id != null ? Language.findLanguageByID(id) : null;
  }

  /**
   * An argument matches if it is the element itself or a concatenation with the element among its
   * operands, e.g. f("a" . $x) for the literal "a".
   */
  private static boolean isPartOfInjectedArgument(@NotNull PsiElement context, PsiElement it) {
    return it == context || it instanceof ConcatenationExpression &&
                            PhpCompletionContributor.unwrapOperands((ConcatenationExpression)it).contains(context);
  }
}
