// Stand-in of the host's API, written from this project's callers.
package com.intellij.sql.psi.impl;

import com.intellij.psi.impl.source.tree.CompositePsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.sql.psi.SqlElement;
import org.jetbrains.annotations.NotNull;

/** A node of an SQL tree with children; the SQL element factory makes nodes of this kind. */
public class SqlCompositeElementImpl extends CompositePsiElement implements SqlElement {
  public SqlCompositeElementImpl(@NotNull IElementType type) {
    super(type);
  }
}
