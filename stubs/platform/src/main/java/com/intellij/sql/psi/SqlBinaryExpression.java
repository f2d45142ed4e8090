// Stand-in of the host's API, written from this project's callers.
package com.intellij.sql.psi;

import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Two operands and the operator between them. */
public interface SqlBinaryExpression extends SqlExpression {
  @NotNull SqlExpression getLOperand();

  @Nullable SqlExpression getROperand();

  /** The operator token between the operands. */
  @Nullable IElementType getOpSign();
}
