// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.ecmascript6;

import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.javascript.psi.resolve.JSClassResolver;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.resolve.JSTypeResolveResult;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;

/** Resolves the type names of TypeScript: declarations of the qualified name. */
public final class TypeScriptImportHandler {
  private static final TypeScriptImportHandler ourInstance = new TypeScriptImportHandler();

  public static TypeScriptImportHandler getInstance() {
    return ourInstance;
  }

  /** The qualified name the name resolves to at the place; null when it resolves to nothing. */
  public String getQualifiedNameResolvedType(String name, PsiElement context) {
    for (PsiElement element : resolveTypeName(name, context).getElements()) {
      if (element instanceof JSQualifiedNamedElement) return ((JSQualifiedNamedElement)element).getQualifiedName();
    }
    return null;
  }

  public JSTypeResolveResult resolveTypeName(String name, PsiElement context) {
    return new JSTypeResolveResult(new ArrayList<JSQualifiedNamedElement>(
      JSClassResolver.getInstance().findElementsByQName(name, JSResolveUtil.getResolveScope(context), context.getProject())));
  }
}
