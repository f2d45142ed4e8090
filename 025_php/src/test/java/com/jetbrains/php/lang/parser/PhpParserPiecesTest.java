/*
 * Drives single PHP parsing routines over hand-listed token streams, with no lexer, and checks as
 * text the tree each one builds. Each test passes parse a routine, a language level and
 * alternating type/text pairs. parse wraps the pairs in a PsiBuilderImpl rooted at GROUP_STATEMENT
 * and in a PhpPsiBuilder for that level, runs the routine once, and steps over any tokens it left.
 * print then renders the tree with leaves as their text and composite nodes as TYPE(children), so
 * tokens a routine did not claim show up as bare text beside the nodes.
 */
package com.jetbrains.php.lang.parser;

import com.intellij.lang.ASTNode;
import com.intellij.lang.impl.PsiBuilderImpl;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.parsing.expressions.Expression;
import com.jetbrains.php.lang.parser.parsing.expressions.MatchExpression;
import com.jetbrains.php.lang.parser.parsing.expressions.StaticScalar;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import static org.junit.jupiter.api.Assertions.assertEquals;

class PhpParserPiecesTest {
  @Test
  void matchExpressionWithArmsAndDefault() {
    // match ($x) { 1, 2 => 'a', default => 'b' }
    assertEquals("MATCH_EXPRESSION(match ( VARIABLE($x) ) { MATCH_ARM(NUMBER(1) , NUMBER(2) => STRING(' a ')) , " +
                 "DEFAULT_MATCH_ARM(default => STRING(' b ')) })",
                 parse(MatchExpression::parse, PhpLanguageLevel.PHP800,
                       PhpTokenTypes.IDENTIFIER, "match", PhpTokenTypes.chLPAREN, "(", PhpTokenTypes.VARIABLE, "$x", PhpTokenTypes.chRPAREN, ")",
                       PhpTokenTypes.chLBRACE, "{", PhpTokenTypes.INTEGER_LITERAL, "1", PhpTokenTypes.opCOMMA, ",",
                       PhpTokenTypes.INTEGER_LITERAL, "2", PhpTokenTypes.opHASH_ARRAY, "=>", PhpTokenTypes.chLSINGLE_QUOTE, "'",
                       PhpTokenTypes.STRING_LITERAL_SINGLE_QUOTE, "a", PhpTokenTypes.chRSINGLE_QUOTE, "'", PhpTokenTypes.opCOMMA, ",",
                       PhpTokenTypes.kwDEFAULT, "default", PhpTokenTypes.opHASH_ARRAY, "=>", PhpTokenTypes.chLSINGLE_QUOTE, "'",
                       PhpTokenTypes.STRING_LITERAL_SINGLE_QUOTE, "b", PhpTokenTypes.chRSINGLE_QUOTE, "'", PhpTokenTypes.chRBRACE, "}"));
  }

  @Test
  void matchIsAnIdentifierBeforeScopeResolutionOrWithoutArmsBelowPhp8() {
    // At PHP 8 an identifier spelled match followed by "::" gets no MATCH_EXPRESSION node: both
    // tokens come out bare.
    assertEquals("match ::", parse(MatchExpression::parse, PhpLanguageLevel.PHP800,
                                   PhpTokenTypes.IDENTIFIER, "match", PhpTokenTypes.SCOPE_RESOLUTION, "::"));
    // Below PHP 8 a match with no arms is undone; from PHP 8 it stays, with an error.
    assertEquals("match ( $x ) { }", parse(MatchExpression::parse, PhpLanguageLevel.PHP740,
      PhpTokenTypes.IDENTIFIER, "match", PhpTokenTypes.chLPAREN, "(", PhpTokenTypes.VARIABLE, "$x", PhpTokenTypes.chRPAREN, ")",
      PhpTokenTypes.chLBRACE, "{", PhpTokenTypes.chRBRACE, "}"));
    // The error node has no children and is not a leaf, so print renders it as "ERROR_ELEMENT()"
    // and not as text.
    assertEquals("MATCH_EXPRESSION(match ( VARIABLE($x) ) { ERROR_ELEMENT() })", parse(MatchExpression::parse, PhpLanguageLevel.PHP800,
      PhpTokenTypes.IDENTIFIER, "match", PhpTokenTypes.chLPAREN, "(", PhpTokenTypes.VARIABLE, "$x", PhpTokenTypes.chRPAREN, ")",
      PhpTokenTypes.chLBRACE, "{", PhpTokenTypes.chRBRACE, "}"));
  }

  @Test
  void staticScalars() {
    // The minus sign is kept inside STATIC_SCALAR, with the literal as its own NUMBER node, so -1
    // comes out as one node.
    assertEquals("STATIC_SCALAR(- NUMBER(1))", parse(StaticScalar::parse, PhpLanguageLevel.PHP800,
                                                     PhpTokenTypes.opMINUS, "-", PhpTokenTypes.INTEGER_LITERAL, "1"));
    // A plain value becomes ARRAY_VALUE, a key => value pair becomes HASH_ARRAY_ELEMENT holding
    // ARRAY_KEY and ARRAY_VALUE, and the commas stay bare tokens between them.
    assertEquals("ARRAY_CREATION_EXPRESSION([ ARRAY_VALUE(NUMBER(1)) , HASH_ARRAY_ELEMENT(ARRAY_KEY(STRING(' k ')) => ARRAY_VALUE(NUMBER(2))) ])",
                 parse(StaticScalar::parse, PhpLanguageLevel.PHP800, PhpTokenTypes.chLBRACKET, "[", PhpTokenTypes.INTEGER_LITERAL, "1",
                       PhpTokenTypes.opCOMMA, ",", PhpTokenTypes.chLSINGLE_QUOTE, "'", PhpTokenTypes.STRING_LITERAL_SINGLE_QUOTE, "k",
                       PhpTokenTypes.chRSINGLE_QUOTE, "'", PhpTokenTypes.opHASH_ARRAY, "=>", PhpTokenTypes.INTEGER_LITERAL, "2",
                       PhpTokenTypes.chRBRACKET, "]"));
    // The leading separator, App and the inner separator go into NS_REFERENCE, while the final
    // name LIMIT stays a direct token of CONSTANT_REF.
    assertEquals("CONSTANT_REF(NS_REFERENCE(\\ App \\) LIMIT)", parse(StaticScalar::parse, PhpLanguageLevel.PHP800,
      PhpTokenTypes.NAMESPACE_RESOLUTION, "\\", PhpTokenTypes.IDENTIFIER, "App", PhpTokenTypes.NAMESPACE_RESOLUTION, "\\",
      PhpTokenTypes.IDENTIFIER, "LIMIT"));
    // In User::class the class part is its own CLASS_REFERENCE node inside
    // CLASS_CONSTANT_REFERENCE.
    assertEquals("CLASS_CONSTANT_REFERENCE(CLASS_REFERENCE(User) :: class)", parse(StaticScalar::parse, PhpLanguageLevel.PHP800,
      PhpTokenTypes.IDENTIFIER, "User", PhpTokenTypes.SCOPE_RESOLUTION, "::", PhpTokenTypes.kwCLASS, "class"));
    // A magic-constant token on its own is still wrapped in CONSTANT_REF.
    assertEquals("CONSTANT_REF(__LINE__)", parse(StaticScalar::parse, PhpLanguageLevel.PHP800, PhpTokenTypes.LINE_C, "__LINE__"));
    // Nothing to parse: the builder is left where it was.
    assertEquals(";", parse(StaticScalar::parse, PhpLanguageLevel.PHP800, PhpTokenTypes.opSEMICOLON, ";"));
  }

  /**
   * The && pair becomes the right operand of the outer || node, so the outer LOGICAL_EXPRESSION is
   * the || one.
   */
  @Test
  void andBindsTighterThanOr() {
    // $a || $b && $c
    assertEquals("LOGICAL_EXPRESSION(VARIABLE($a) || LOGICAL_EXPRESSION(VARIABLE($b) && VARIABLE($c)))",
                 parse(Expression::parse, PhpLanguageLevel.PHP800, PhpTokenTypes.VARIABLE, "$a", PhpTokenTypes.opOR, "||",
                       PhpTokenTypes.VARIABLE, "$b", PhpTokenTypes.opAND, "&&", PhpTokenTypes.VARIABLE, "$c"));
  }

  /** Parses the tokens (type, text, type, text …) and prints the tree: tokens by text, nodes as TYPE(children). */
  private static String parse(Function<PhpPsiBuilder, IElementType> parser, PhpLanguageLevel level, Object... tokens) {
    List<IElementType> types = new ArrayList<>();
    List<String> texts = new ArrayList<>();
    // The tokens must alternate type, text: an odd count throws at tokens[i + 1], and a swapped
    // pair fails the casts with ClassCastException.
    for (int i = 0; i < tokens.length; i += 2) {
      types.add((IElementType)tokens[i]);
      texts.add((String)tokens[i + 1]);
    }
    // GROUP_STATEMENT is only the root, and print starts from the root's children, so the root
    // never shows in the output.
    PhpPsiBuilder builder = new PhpPsiBuilder(new PsiBuilderImpl(PhpElementTypes.GROUP_STATEMENT, types, texts), level);
    // The element type the routine returns is ignored, and only the built tree is compared.
    parser.apply(builder);
    while (!builder.eof()) builder.advanceLexer();
    // Because leftover tokens were advanced over first, they sit in the tree as plain leaves,
    // which is how the lone ";" test gets ";" back.
    return print(builder.getTreeBuilt().getChildren(null));
  }

  private static String print(ASTNode[] nodes) {
    List<String> parts = new ArrayList<>();
    for (ASTNode node : nodes) {
      ASTNode[] children = node.getChildren(null);
      // A node is printed as text only when it has no children and its PSI is a LeafPsiElement,
      // and an empty composite prints as TYPE().
      parts.add(children.length == 0 && node.getPsi() instanceof com.intellij.psi.impl.source.tree.LeafPsiElement
                ? node.getText() : node.getElementType() + "(" + print(children) + ")");
    }
    // Parts are always joined by one space, so spacing says nothing about the source: 'a' prints
    // as "' a '", three tokens.
    return String.join(" ", parts);
  }
}
