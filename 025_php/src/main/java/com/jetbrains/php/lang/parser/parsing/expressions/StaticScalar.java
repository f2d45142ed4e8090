/*
 * Parses static scalar expressions by trying, in order, a class constant, a unary + or - prefix,
 * an array literal in long or short syntax, a namespaced constant reference, and finally common
 * scalars and heredocs. parse wraps each attempt in one marker and rolls it back whenever nothing
 * matched, so failure restores the position and returns EMPTY_INPUT. parseCommonScalar is public
 * and builds its own nodes, which is why parse drops its marker when that call succeeds. The token
 * sets group quote and string-body token types.
 */
package com.jetbrains.php.lang.parser.parsing.expressions;

import com.intellij.lang.PsiBuilder;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.parser.PhpParserErrors;
import com.jetbrains.php.lang.parser.PhpPsiBuilder;
import com.jetbrains.php.lang.parser.parsing.Namespace;
import com.jetbrains.php.lang.parser.parsing.classes.StaticClassConstant;
import com.jetbrains.php.lang.parser.parsing.expressions.primary.Array;
import com.jetbrains.php.lang.parser.parsing.expressions.primary.Scalar;

public class StaticScalar {
  /**
   * Opening quote tokens; parseCommonScalar checks this set to send a token to string-literal
   * parsing.
   */
  public static final TokenSet STRING_START = TokenSet.create(
    PhpTokenTypes.chLSINGLE_QUOTE,
    PhpTokenTypes.chLDOUBLE_QUOTE
  );

  public static final TokenSet STRING_BODY = TokenSet.create(
    PhpTokenTypes.STRING_LITERAL,
    PhpTokenTypes.STRING_LITERAL_SINGLE_QUOTE,
    PhpTokenTypes.STRING_NEW_LINE);

  public static final TokenSet STRING_END = TokenSet.create(
    PhpTokenTypes.chRSINGLE_QUOTE,
    PhpTokenTypes.chRDOUBLE_QUOTE
  );

  public static IElementType parse(PhpPsiBuilder builder) {
    PsiBuilder.Marker staticScalar = builder.mark();
    IElementType result = StaticClassConstant.parse(builder);
    if (result == PhpElementTypes.EMPTY_INPUT) {
      // A sign prefix recurses on the operand, so "-5" becomes a STATIC_SCALAR that wraps a
      // NUMBER.
      if (builder.compareAndEat(PhpTokenTypes.opPLUS) || builder.compareAndEat(PhpTokenTypes.opMINUS)) {
        parse(builder);
        staticScalar.done(PhpElementTypes.STATIC_SCALAR);
        result = PhpElementTypes.STATIC_SCALAR;
      } else if (builder.compare(PhpTokenTypes.kwARRAY) || builder.compare(PhpTokenTypes.chLBRACKET)) {
        // Whether array was eaten decides the delimiters: array( ... ) closes with ), and [ ... ]
        // closes with ].
        boolean longSyntax = builder.compareAndEat(PhpTokenTypes.kwARRAY);
        if (longSyntax)
          builder.match(PhpTokenTypes.chLPAREN);
        else
          builder.match(PhpTokenTypes.chLBRACKET);

        StaticArrayPairList.parse(builder);

        if (longSyntax)
          builder.match(PhpTokenTypes.chRPAREN);
        else
          builder.match(PhpTokenTypes.chRBRACKET);

        staticScalar.done(PhpElementTypes.ARRAY_CREATION_EXPRESSION);
        result = PhpElementTypes.ARRAY_CREATION_EXPRESSION;
      } else if (Namespace.parseReference(builder) != null && builder.compareAndEat(PhpTokenTypes.IDENTIFIER)) {
        staticScalar.done(PhpElementTypes.CONSTANT_REF);
        result = PhpElementTypes.CONSTANT_REF;
      } else {
        result = parseCommonScalar(builder);
        // The outer marker is dropped on success because parseCommonScalar already made its own
        // node; on failure it is kept for the rollback below.
        if (result != PhpElementTypes.EMPTY_INPUT) {
          staticScalar.drop();
        }
      }
    }
    else {
      staticScalar.drop();
    }
    if (result == PhpElementTypes.EMPTY_INPUT) {
      staticScalar.rollbackTo();
    }
    return result;
  }

  public static IElementType parseCommonScalar(PhpPsiBuilder builder) {
    // Numbers become NUMBER nodes, quoted strings become string literals, and any other common
    // scalar token becomes CONSTANT_REF.
    if (builder.compare(PhpTokenTypes.tsCOMMON_SCALARS)) {

      PsiBuilder.Marker scalar = builder.mark();
      IElementType type = builder.getTokenType();

      if (PhpTokenTypes.tsNUMBERS.contains(type))
      {
        builder.advanceLexer();
        scalar.done(PhpElementTypes.NUMBER);
      }
      else if (STRING_START.contains(type)) {
        scalar.done(Scalar.parseStringLiteral(builder));

        // A string literal may be followed by a dereference or a call, so the Array helper decides
        // the returned type.
        return Array.tryParsingArrayDerefOrFunctionCall(builder, PhpElementTypes.STRING, scalar);
      }
      else
      {
        // Any other common scalar token is consumed and becomes a constant reference.
        builder.advanceLexer();
        scalar.done(PhpElementTypes.CONSTANT_REF);
      }

      // COMMON_SCALAR is returned for numbers and constant references alike, although the built
      // nodes are NUMBER or CONSTANT_REF.
      return PhpElementTypes.COMMON_SCALAR;

    } else if (builder.compare(PhpTokenTypes.HEREDOC_START)) {
      PsiBuilder.Marker marker = builder.mark();

      String identifier = builder.getTokenText();

      builder.advanceLexer();
      // The heredoc start text must end with a newline; without one an error is reported but the
      // HEREDOC node is still built, and its contents may be absent.
      if (identifier == null || !identifier.endsWith("\n")) {
        builder.error(PhpParserErrors.expected(PhpBundle.message("line.separator")));
      }
      builder.compareAndEat(PhpTokenTypes.HEREDOC_CONTENTS);

      builder.match(PhpTokenTypes.HEREDOC_END);
      marker.done(PhpElementTypes.HEREDOC);

      return PhpElementTypes.HEREDOC;
    }

    return PhpElementTypes.EMPTY_INPUT;
  }
}
