/*
 * Adjusts CSS analysis so Tailwind source does not raise errors. It claims every context and adds
 * no declarations for simple selectors. It supplies its own descriptor for the theme() function
 * and hands other function names to the base class lookup. It also exempts the six Tailwind
 * at-rules from the unknown-at-rule check.
 */
package com.intellij.tailwind;

import com.intellij.psi.PsiElement;
import com.intellij.psi.css.CssAtRule;
import com.intellij.psi.css.CssElementDescriptorProvider;
import com.intellij.psi.css.CssSimpleSelector;
import com.intellij.psi.css.CssTermType;
import com.intellij.psi.css.descriptor.CssFunctionDescriptor;
import com.intellij.psi.css.descriptor.CssFunctionDescriptorStub;
import com.intellij.psi.css.impl.util.scheme.CssElementDescriptorFactory2;
import com.intellij.util.ArrayUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TailwindElementDescriptorProvider extends CssElementDescriptorProvider {
  public static final String TAILWIND_DIRECTIVE = "@tailwind";
  public static final String APPLY_DIRECTIVE = "@apply";
  public static final String LAYER_DIRECTIVE = "@layer";
  public static final String VARIANTS_DIRECTIVE = "@variants";
  public static final String RESPONSIVE_DIRECTIVE = "@responsive";
  public static final String SCREEN_DIRECTIVE = "@screen";
  public static final String THEME_FUNCTION_NAME = "theme";

  /**
   * Built once and shared by every lookup; despite the field name it describes the theme()
   * function, taking a string value.
   */
  private static final CssFunctionDescriptor APPLY_FUNCTION_DESCRIPTOR =
    new CssFunctionDescriptorStub(THEME_FUNCTION_NAME, CssElementDescriptorFactory2.getInstance().createStringValueDescriptor(null, 1, 1, null),
                                  CssTermType.AS_NEEDED);

  @Override
  public boolean isMyContext(@Nullable PsiElement context) {
    // Returning true makes this provider apply everywhere, including a null context.
    return true;
  }

  @Override
  public PsiElement @NotNull [] getDeclarationsForSimpleSelector(@NotNull CssSimpleSelector selector) {
    return PsiElement.EMPTY_ARRAY;
  }

  @Override
  @NotNull
  public Collection<? extends CssFunctionDescriptor> findFunctionDescriptors(@NotNull String functionName, @Nullable PsiElement context) {
    if (THEME_FUNCTION_NAME.equals(functionName)) {
      // Each call returns a singleton list holding the same shared descriptor.
      return Collections.singletonList(APPLY_FUNCTION_DESCRIPTOR);
    }
    return super.findFunctionDescriptors(functionName, context);
  }

  @Override
  public boolean skipUnknownAtRuleCheck(@NotNull CssAtRule atRule) {
    // The constants keep their leading @, so a rule matches only if getName returns the name with
    // that @; any other at-rule keeps the normal check.
    return ArrayUtil.contains(atRule.getName(), TAILWIND_DIRECTIVE, APPLY_DIRECTIVE, LAYER_DIRECTIVE, VARIANTS_DIRECTIVE,
                              RESPONSIVE_DIRECTIVE, SCREEN_DIRECTIVE);
  }
}
