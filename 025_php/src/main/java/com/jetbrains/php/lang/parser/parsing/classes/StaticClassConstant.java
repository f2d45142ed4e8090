/*
 * Recognizes Class::NAME forms by eating the class part, then :: and a name or the class keyword.
 * When any step fails it rolls back to the start and returns EMPTY_INPUT, leaving the tokens for
 * other parsers.
 */
package com.jetbrains.php.lang.parser.parsing.classes;

import com.intellij.lang.PsiBuilder;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.parser.PhpPsiBuilder;
import com.jetbrains.php.lang.parser.parsing.Namespace;

/** Parses a class constant in a constant expression: {@code Foo::BAR}, {@code static::BAR}, {@code Foo::class}. */
public final class StaticClassConstant {
  private StaticClassConstant() {
  }

  public static IElementType parse(PhpPsiBuilder builder) {
    PsiBuilder.Marker constant = builder.mark();
    PsiBuilder.Marker classReference = builder.mark();
    // EMPTY_INPUT from parseReference, meaning there is no namespace, still lets the class
    // identifier follow; only null, a backslash with no name, stops it.
    boolean classPart = builder.compareAndEat(PhpTokenTypes.kwSTATIC) ||
                        Namespace.parseReference(builder) != null && builder.compareAndEat(PhpTokenTypes.IDENTIFIER);
    if (!classPart || !builder.compare(PhpTokenTypes.SCOPE_RESOLUTION)) {
      constant.rollbackTo();
      return PhpElementTypes.EMPTY_INPUT;
    }
    classReference.done(PhpElementTypes.CLASS_REFERENCE);
    // Eats the ::; a rollback of constant below also removes the class reference node closed
    // above.
    builder.advanceLexer();
    if (!builder.compareAndEat(PhpTokenTypes.IDENTIFIER) && !builder.compareAndEat(PhpTokenTypes.kwCLASS)) {
      constant.rollbackTo();
      return PhpElementTypes.EMPTY_INPUT;
    }
    constant.done(PhpElementTypes.CLASS_CONSTANT_REFERENCE);
    return PhpElementTypes.CLASS_CONSTANT_REFERENCE;
  }
}
