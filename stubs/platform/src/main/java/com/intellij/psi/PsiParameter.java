// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi;

/** A parameter of a method. */
public interface PsiParameter extends PsiVariable {
  PsiParameter[] EMPTY_ARRAY = new PsiParameter[0];

  @Override
  default boolean hasModifierProperty(String name) {
    // Always false, unlike IntelliJ.
    return false;
  }
}
