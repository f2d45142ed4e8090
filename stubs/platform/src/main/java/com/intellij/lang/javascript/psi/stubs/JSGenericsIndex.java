// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameter;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameterListOwner;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.stubs.StubIndex;

import java.util.ArrayList;
import java.util.List;

/** The generic parameters of declarations, by the declaration's qualified name. */
public final class JSGenericsIndex {
  private JSGenericsIndex() {
  }

  /** The names of the type parameters of the declaration of the qualified name; null when it has none. */
  public static List<String> findGenericParameters(String qualifiedName, PsiFile scope) {
    GlobalSearchScope searchScope = GlobalSearchScope.allScope(scope.getProject());
    for (JSQualifiedNamedElement element : StubIndex.getElements(JSQualifiedElementIndex.KEY, qualifiedName, scope.getProject(), searchScope,
                                                                 JSQualifiedNamedElement.class)) {
      if (element instanceof TypeScriptTypeParameterListOwner) {
        List<String> names = new ArrayList<>();
        for (TypeScriptTypeParameter parameter : ((TypeScriptTypeParameterListOwner)element).getTypeParameters()) names.add(parameter.getName());
        if (!names.isEmpty()) return names;
      }
    }
    return null;
  }
}
