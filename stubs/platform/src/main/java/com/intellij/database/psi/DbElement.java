// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.psi;

import com.intellij.database.model.DasObject;
import org.jetbrains.annotations.Nullable;

/** A database object seen as a PSI element of a project. */
public interface DbElement extends DasObject, com.intellij.psi.PsiElement {
  /** The model object behind the element. */
  @Nullable Object getDelegate();

  @Nullable DbDataSource getDataSource();
}
