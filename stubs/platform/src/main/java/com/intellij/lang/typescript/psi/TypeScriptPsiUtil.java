// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.typescript.psi;

import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.psi.PsiElement;

/** Questions about TypeScript declarations. */
public final class TypeScriptPsiUtil {
  private TypeScriptPsiUtil() {
  }

  /** Whether the declaration is written {@code abstract}. */
  public static boolean isAbstractElement(PsiElement element) {
    for (PsiElement child : element.getChildren()) {
      if (child instanceof JSAttributeList && ((JSAttributeList)child).hasModifier("abstract")) return true;
      if (child.getNode() != null && child.getNode().getElementType() == JSTokenTypes.IDENTIFIER) break;
      if ("abstract".equals(child.getText())) return true;
    }
    return false;
  }

  /** Whether the parameter is a parameter property of a constructor ({@code constructor(private a)}), so also a field. */
  public static boolean isFieldParameter(JSParameter parameter) {
    PsiElement function = parameter.getParent() == null ? null : parameter.getParent().getParent();
    if (!(function instanceof JSFunction) || !((JSFunction)function).isConstructor()) return false;
    for (PsiElement child : parameter.getChildren()) {
      if (child instanceof JSAttributeList && ((JSAttributeList)child).getAccessType() != null) return true;
    }
    return false;
  }
}
