// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi;

/** A requires statement of a module declaration. */
public interface PsiRequiresStatement extends PsiModifierListOwner {
  String getModuleName();

  /** The required module, or null when it is not found. */
  PsiJavaModule resolve();
}
