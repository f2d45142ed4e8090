// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnum;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.List;

/** The declarations a named type resolves to. */
public final class JSResolvedTypeInfo {
  private final List<PsiElement> myDeclarations;
  private final boolean myLocal;

  public JSResolvedTypeInfo(List<? extends PsiElement> declarations, boolean local) {
    myDeclarations = List.copyOf(declarations);
    myLocal = local;
  }

  public List<PsiElement> getDeclarations() {
    return myDeclarations;
  }

  public <T> List<T> getDeclarationsOfType(Class<T> aClass) {
    List<T> result = new ArrayList<>();
    for (PsiElement declaration : myDeclarations) if (aClass.isInstance(declaration)) result.add(aClass.cast(declaration));
    return result;
  }

  /** The type an alias among the declarations stands for; null when none is an alias. */
  public com.intellij.lang.javascript.psi.JSType getAliasedType() {
    for (com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeAlias alias : getDeclarationsOfType(com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeAlias.class)) {
      com.intellij.lang.javascript.psi.JSType type = alias.getParsedTypeDeclaration();
      if (type != null) return type;
    }
    return null;
  }

  /** Whether the declarations are in a local scope rather than global. */
  public boolean isLocal() {
    return myLocal;
  }

  public boolean isEnum() {
    return !getDeclarationsOfType(TypeScriptEnum.class).isEmpty();
  }

  /** Whether the type names a member of an enum. */
  public boolean isEnumLiteral() {
    for (PsiElement declaration : myDeclarations) if (declaration.getParent() instanceof TypeScriptEnum) return true;
    return false;
  }
}
