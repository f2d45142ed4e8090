// Stand-in of the host's API, written from this project's callers.
package com.intellij.sql.psi;

import com.intellij.psi.PsiElement;

/** An element of an SQL file. */
public interface SqlElement extends PsiElement {
}
