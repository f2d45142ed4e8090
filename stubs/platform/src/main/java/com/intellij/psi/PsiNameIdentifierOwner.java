// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi;

import org.jetbrains.annotations.Nullable;

/** A named element whose name is written in one of its children. */
public interface PsiNameIdentifierOwner extends PsiNamedElement {
  @Nullable PsiElement getNameIdentifier();
}
