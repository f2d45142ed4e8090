// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi;

import com.intellij.openapi.util.Iconable;

import javax.swing.Icon;

/** A member of a class: a field, method or inner class. */
public interface PsiMember extends PsiModifierListOwner, PsiNamedElement, NavigatablePsiElement, Iconable {
  /** The class declaring the member: by default the nearest class among the parents. */
  default PsiClass getContainingClass() {
    for (PsiElement e = getParent(); e != null; e = e.getParent()) if (e instanceof PsiClass) return (PsiClass)e;
    return null;
  }

  /** Opens the member in its editor; the stand-in host has no editor to open. */
  @Override
  default void navigate(boolean requestFocus) {
  }

  @Override
  default Icon getIcon(int flags) {
    // Always null here; IntelliJ gives the member's icon.
    return null;
  }
}
