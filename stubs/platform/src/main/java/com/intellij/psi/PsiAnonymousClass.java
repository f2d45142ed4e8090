// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi;

/** A class declared by a new expression. */
public interface PsiAnonymousClass extends PsiClass {
  /** The class or interface the anonymous class extends. */
  PsiClassType getBaseClassType();
}
