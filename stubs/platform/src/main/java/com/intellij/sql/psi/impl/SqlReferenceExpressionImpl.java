// Stand-in of the host's API, written from this project's callers.
package com.intellij.sql.psi.impl;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.sql.psi.SqlIdentifier;
import com.intellij.sql.psi.SqlReferenceExpression;
import com.intellij.sql.psi.SqlType;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.NotNull;

/** A name that refers to something: [qualifier, dot,] identifier. */
public class SqlReferenceExpressionImpl extends SqlCompositeElementImpl implements SqlReferenceExpression {
  public SqlReferenceExpressionImpl(@NotNull IElementType type) {
    super(type);
  }

  @Override
  public @Nullable SqlIdentifier getIdentifier() {
    SqlIdentifier[] identifiers = PsiTreeUtil.getChildrenOfType(this, SqlIdentifier.class);
    return identifiers == null || identifiers.length == 0 ? null : identifiers[identifiers.length - 1];
  }

  @Override
  public @Nullable String getName() {
    SqlIdentifier identifier = getIdentifier();
    return identifier == null ? null : identifier.getText();
  }

  @Override
  public @Nullable SqlReferenceExpression getQualifierExpression() {
    return getFirstChild() instanceof SqlReferenceExpression qualifier ? qualifier : null;
  }

  /** The stand-in host resolves no names, so a reference's type is unknown. */
  @Override
  public @NotNull SqlType getSqlType() {
    return SqlSimpleType.UNKNOWN;
  }
}
