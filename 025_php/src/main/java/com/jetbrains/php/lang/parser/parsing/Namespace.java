package com.jetbrains.php.lang.parser.parsing;

import com.intellij.lang.PsiBuilder;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.parser.PhpPsiBuilder;

/** Parses the namespace part of a qualified name such as {@code \App\Model\User}. */
public final class Namespace {
  private Namespace() {
  }

  /**
   * Parses the namespace before a name: every identifier that a backslash follows, and a leading backslash. Returns
   * {@link PhpElementTypes#NS_REFERENCE} when there was one, {@link PhpElementTypes#EMPTY_INPUT} when the name has no
   * namespace, and null when a backslash is followed by no name (nothing is eaten then).
   */
  public static IElementType parseReference(PhpPsiBuilder builder) {
    // One marker over the whole namespace, rolled back when it proves invalid so the caller sees
    // no tokens eaten.
    PsiBuilder.Marker reference = builder.mark();
    boolean any = false;
    while (true) {
      if (builder.compareAndEat(PhpTokenTypes.NAMESPACE_RESOLUTION)) {
        any = true;
        // A backslash must be followed by a name: "\Foo\" ending in nothing gives null.
        if (!builder.compare(PhpTokenTypes.IDENTIFIER)) {
          reference.rollbackTo();
          return null;
        }
        continue;
      }
      PsiBuilder.Marker name = builder.mark();
      // An identifier belongs to the namespace only when a backslash follows it; the last name, as
      // "User" in "\App\Model\User", is given back for the caller.
      if (builder.compareAndEat(PhpTokenTypes.IDENTIFIER) && builder.compare(PhpTokenTypes.NAMESPACE_RESOLUTION)) {
        name.drop();
        continue;
      }
      name.rollbackTo();
      break;
    }
    // Without any backslash, "User" has no namespace: EMPTY_INPUT, and nothing is eaten.
    if (!any) {
      reference.drop();
      return PhpElementTypes.EMPTY_INPUT;
    }
    reference.done(PhpElementTypes.NS_REFERENCE);
    return PhpElementTypes.NS_REFERENCE;
  }
}
