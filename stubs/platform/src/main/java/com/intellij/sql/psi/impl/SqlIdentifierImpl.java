// Stand-in of the host's API, written from this project's callers.
package com.intellij.sql.psi.impl;

import com.intellij.psi.tree.IElementType;
import com.intellij.sql.psi.SqlIdentifier;
import org.jetbrains.annotations.NotNull;

/** A name as written: its one child is a keyword token or an identifier token. */
public class SqlIdentifierImpl extends SqlCompositeElementImpl implements SqlIdentifier {
  public SqlIdentifierImpl(@NotNull IElementType type) {
    super(type);
  }
}
