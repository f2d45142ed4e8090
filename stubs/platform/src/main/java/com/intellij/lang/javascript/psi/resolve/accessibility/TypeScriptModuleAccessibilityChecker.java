// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.resolve.accessibility;

import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.psi.PsiElement;

/** Tells whether a declaration in a module may be used at a place: only exported ones may be, from elsewhere. */
public final class TypeScriptModuleAccessibilityChecker {
  public static final TypeScriptModuleAccessibilityChecker INSTANCE = new TypeScriptModuleAccessibilityChecker();

  /** Why the element may not be used at the place; null when it may. */
  public String check(PsiElement place, PsiElement element) {
    if (!(element instanceof JSElement)) return null;
    JSElement module = ES6PsiUtil.findExternalModule((JSElement)element);
    if (module == null || module == ES6PsiUtil.getExportScope(place)) return null;
    boolean exported = element instanceof com.intellij.lang.javascript.psi.JSPsiElementBase
                       && ((com.intellij.lang.javascript.psi.JSPsiElementBase)element).isExported();
    return exported ? null : "not exported from its module";
  }
}
