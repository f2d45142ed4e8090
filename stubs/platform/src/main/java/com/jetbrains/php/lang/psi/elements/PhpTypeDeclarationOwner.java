// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.psi.elements;

import com.intellij.psi.PsiElement;

public interface PhpTypeDeclarationOwner<T extends PhpTypeDeclaration> extends PsiElement {
  T getTypeDeclaration();
}
