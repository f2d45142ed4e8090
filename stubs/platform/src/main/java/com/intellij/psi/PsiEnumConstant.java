// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi;

/** A constant of an enum. */
public interface PsiEnumConstant extends PsiField {
}
