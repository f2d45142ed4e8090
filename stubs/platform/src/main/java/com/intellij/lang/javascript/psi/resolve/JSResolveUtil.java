// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil;
import com.intellij.lang.javascript.psi.JSExecutionScope;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeOwner;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.List;

public final class JSResolveUtil {
  private JSResolveUtil() {
  }

  /** Where names used at the element resolve: the project's files. */
  public static GlobalSearchScope getResolveScope(PsiElement element) {
    // Here it is always every project and library file; the plugin's version uses the element's
    // own resolve scope.
    return GlobalSearchScope.allScope(element.getProject());
  }

  /** The class the element is in; null outside classes. */
  public static JSClass getClassOfContext(PsiElement element) {
    return PsiTreeUtil.getParentOfType(element, JSClass.class, false);
  }

  /** The elements a module exports. */
  public static List<? extends PsiElement> getExportedElements(JSExecutionScope module) {
    return ES6PsiUtil.getExportedElements(module);
  }

  /** The type of an expression: that of a typed element; null when none is known. */
  public static JSType getExpressionJSType(JSExpression expression) {
    return expression instanceof JSTypeOwner ? ((JSTypeOwner)expression).getJSType() : null;
  }
}
