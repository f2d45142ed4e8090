// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.util;

import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSExecutionScope;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.List;

/** Resolve within a file without leaving its tree. */
public final class JSStubBasedPsiTreeUtil {
  private JSStubBasedPsiTreeUtil() {
  }

  /** The declarations of the name in the module the place is in (all of them: declarations of one name merge). */
  public static List<PsiElement> resolveLocallyWithMergedResults(String name, PsiElement place) {
    List<PsiElement> result = new ArrayList<>();
    JSElement scope = ES6PsiUtil.getExportScope(place);
    if (!(scope instanceof JSExecutionScope)) return result;
    for (PsiElement child : scope.getChildren()) {
      if (child instanceof JSPsiElementBase && StringUtil.equals(name, ((JSPsiElementBase)child).getName())) result.add(child);
    }
    return result;
  }
}
