// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.psi.elements;

import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

/** A PHP string literal. */
public interface StringLiteralExpression extends PhpExpression, com.intellij.psi.PsiLanguageInjectionHost {
  com.intellij.openapi.util.Condition<com.intellij.psi.PsiElement> INSTANCEOF = element -> element instanceof StringLiteralExpression;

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

  /** Whether the literal is a heredoc, {@code <<<EOT}. */
  default boolean isHeredoc() {
    return getText().startsWith("<<<");
  }

  /** A literal may hold injected code. */
  @Override
  default boolean isValidHost() {
    return true;
  }

  /** The range of the value inside the literal: between the quotes, or the body of a heredoc. */
  default com.intellij.openapi.util.TextRange getValueRange() {
    String text = getText();
    if (isHeredoc()) {
      int start = text.indexOf('\n') + 1;
      int end = text.lastIndexOf('\n');
      return start <= 0 || end < start ? com.intellij.openapi.util.TextRange.from(text.length(), 0) : new com.intellij.openapi.util.TextRange(start, end);
    }
    return text.length() < 2 ? com.intellij.openapi.util.TextRange.from(0, text.length()) : new com.intellij.openapi.util.TextRange(1, text.length() - 1);
  }
}
