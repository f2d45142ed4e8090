// Stand-in of the host's API, written from this project's callers.
package com.intellij.sql.psi;

import com.intellij.database.model.ObjectKind;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A statement or clause that defines a named object. */
public interface SqlDefinition extends SqlElement {
  /** The element that holds the defined name. */
  @Nullable PsiElement getNameElement();

  /** The kind of object it defines. */
  @NotNull ObjectKind getKind();
}
