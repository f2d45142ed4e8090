// Stand-in of the host's API, written from this project's callers.
package com.intellij.sql.psi.impl;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.sql.psi.SqlExpression;
import com.intellij.sql.psi.SqlType;
import org.jetbrains.annotations.NotNull;

/** A named argument of a call, {@code @name = value}: its type is the value's. */
public class SqlNamedParameterValueExpression extends SqlCompositeElementImpl implements SqlExpression {
  public SqlNamedParameterValueExpression(@NotNull IElementType type) {
    super(type);
  }

  @Override
  public @NotNull SqlType getSqlType() {
    SqlExpression value = PsiTreeUtil.getChildOfType(this, SqlExpression.class);
    return value == null ? SqlSimpleType.UNKNOWN : value.getSqlType();
  }
}
