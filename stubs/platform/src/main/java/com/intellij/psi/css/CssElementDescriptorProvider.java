// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi.css;

import com.intellij.psi.PsiElement;
import com.intellij.psi.css.descriptor.CssFunctionDescriptor;

import java.util.Collection;
import java.util.Collections;

/** Adds knowledge to the CSS support, in the contexts it accepts; by default it adds nothing. */
public abstract class CssElementDescriptorProvider {
  public abstract boolean isMyContext(PsiElement context);

  public PsiElement[] getDeclarationsForSimpleSelector(CssSimpleSelector selector) {
    return PsiElement.EMPTY_ARRAY;
  }

  public Collection<? extends CssFunctionDescriptor> findFunctionDescriptors(String functionName, PsiElement context) {
    return Collections.emptyList();
  }

  public boolean skipUnknownAtRuleCheck(CssAtRule atRule) {
    return false;
  }
}
