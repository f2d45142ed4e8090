// Stand-in of the host's API, written from this project's callers.
package com.intellij.sql.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Nullable;

/** An assignment of a SET clause or statement. */
public interface SqlSetAssignment extends SqlElement {
  /** The target: what is assigned to. */
  @Nullable PsiElement getLValue();

  /** The value assigned. */
  @Nullable PsiElement getRValue();
}
