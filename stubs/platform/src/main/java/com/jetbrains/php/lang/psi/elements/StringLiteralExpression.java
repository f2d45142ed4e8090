// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.psi.elements;

import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

/** A PHP string literal. */
public interface StringLiteralExpression extends PhpExpression {
  /** The text between the quotes. */
  String getContents();

  @Override
  default void accept(PsiElementVisitor visitor) {
    if (visitor instanceof PhpElementVisitor) ((PhpElementVisitor)visitor).visitPhpStringLiteralExpression(this);
    else visitor.visitElement(this);
  }

  /** Whether the string is written in single quotes, where only a backslash before a backslash or a quote escapes. */
  default boolean isSingleQuote() {
    return getText().startsWith("'");
  }

  @Override
  default PhpType getType() {
    return PhpType.STRING;
  }
}
