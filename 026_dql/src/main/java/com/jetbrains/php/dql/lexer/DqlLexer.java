/*
 * Tokenizes DQL by wrapping the flex-generated scanner, merging adjacent tokens of the types in
 * DqlParserDefinition.WS, and then retyping identifiers that spell a keyword. Two static
 * case-insensitive maps are filled once in the static initializer, one for plain keywords and one
 * for function keywords. lookAhead checks the first map, then the second, so an identifier such as
 * "select" or "Concat" comes out as the matching DQL token type. Every instance shares these maps,
 * and accessors expose both the maps and their key sets.
 */
package com.jetbrains.php.dql.lexer;

import com.intellij.lexer.FlexAdapter;
import com.intellij.lexer.Lexer;
import com.intellij.lexer.LookAheadLexer;
import com.intellij.lexer.MergingLexerAdapter;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.containers.CollectionFactory;
import com.jetbrains.php.dql.DqlTypes;
import com.jetbrains.php.dql.parser.DqlParserDefinition;
import com.jetbrains.php.dql.psi.DqlTokenType;

import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class DqlLexer extends LookAheadLexer {

  /**
   * Case-insensitive lookup, so "select", "Select" and "SELECT" all map to DQL_SELECT.
   */
  private static final Map<String,IElementType> myKeywordMap = CollectionFactory.createCaseInsensitiveStringMap();
  /**
   * Checked only when the text is not in myKeywordMap, so a word present in both would resolve to
   * the myKeywordMap entry.
   */
  private static final Map<String,IElementType> myFunctionKeyWordMap = CollectionFactory.createCaseInsensitiveStringMap();


  /**
   * Only tokens of this type are retyped as keywords in lookAhead, and keyword completion excludes
   * it.
   */
  public static final IElementType DQL_ID = new DqlTokenType("id");
  public static final IElementType DQL_STRING_UNCLOSED = new DqlTokenType("unclosed string");

  // keywords
  static {
    myKeywordMap.put("SELECT", DqlTypes.DQL_SELECT);
    myKeywordMap.put("FROM", DqlTypes.DQL_FROM);
    myKeywordMap.put("UPDATE", DqlTypes.DQL_UPDATE);
    myKeywordMap.put("DELETE", DqlTypes.DQL_DELETE);
    myKeywordMap.put("WHERE", DqlTypes.DQL_WHERE);
    myKeywordMap.put("INDEX", DqlTypes.DQL_INDEX);
    myKeywordMap.put("WHEN", DqlTypes.DQL_WHEN);
    myKeywordMap.put("NULLIF", DqlTypes.DQL_NULLIF);
    myKeywordMap.put("CASE", DqlTypes.DQL_CASE);
    myKeywordMap.put("THEN", DqlTypes.DQL_THEN);
    myKeywordMap.put("ELSE", DqlTypes.DQL_ELSE);
    myKeywordMap.put("END", DqlTypes.DQL_END);
    myKeywordMap.put("AS", DqlTypes.DQL_AS);
    myKeywordMap.put("HIDDEN", DqlTypes.DQL_HIDDEN);
    myKeywordMap.put("AVG", DqlTypes.DQL_AVG);
    myKeywordMap.put("MAX", DqlTypes.DQL_MAX);
    myKeywordMap.put("MIN", DqlTypes.DQL_MIN);
    myKeywordMap.put("SUM", DqlTypes.DQL_SUM);
    myKeywordMap.put("COUNT", DqlTypes.DQL_COUNT);
    myKeywordMap.put("DISTINCT", DqlTypes.DQL_DISTINCT);
    myKeywordMap.put("JOIN", DqlTypes.DQL_JOIN);
    myKeywordMap.put("LEFT", DqlTypes.DQL_LEFT);
    myKeywordMap.put("INNER", DqlTypes.DQL_INNER);
    myKeywordMap.put("OUTER", DqlTypes.DQL_OUTER);
    myKeywordMap.put("PARTIAL", DqlTypes.DQL_PARTIAL);
    myKeywordMap.put("SET", DqlTypes.DQL_SET);
    myKeywordMap.put("INSTANCE", DqlTypes.DQL_INSTANCE);
    myKeywordMap.put("MEMBER", DqlTypes.DQL_MEMBER);
    myKeywordMap.put("LIKE", DqlTypes.DQL_LIKE);
    myKeywordMap.put("ESCAPE", DqlTypes.DQL_ESCAPE);
    myKeywordMap.put("OF", DqlTypes.DQL_OF);
    myKeywordMap.put("BETWEEN", DqlTypes.DQL_BETWEEN);
    myKeywordMap.put("NOT", DqlTypes.DQL_NOT);
    myKeywordMap.put("IS", DqlTypes.DQL_IS);
    myKeywordMap.put("EMPTY", DqlTypes.DQL_EMPTY);
    myKeywordMap.put("EXISTS", DqlTypes.DQL_EXISTS);
    myKeywordMap.put("OR", DqlTypes.DQL_OR);
    myKeywordMap.put("AND", DqlTypes.DQL_AND);
    myKeywordMap.put("IN", DqlTypes.DQL_IN);
    myKeywordMap.put("BIT_AND", DqlTypes.DQL_BIT_AND);
    myKeywordMap.put("BIT_OR", DqlTypes.DQL_BIT_OR);
    myKeywordMap.put("WITH", DqlTypes.DQL_WITH);
    myKeywordMap.put("ASC", DqlTypes.DQL_ASC);
    myKeywordMap.put("DESC", DqlTypes.DQL_DESC);
    myKeywordMap.put("ORDER", DqlTypes.DQL_ORDER);
    myKeywordMap.put("GROUP", DqlTypes.DQL_GROUP);
    myKeywordMap.put("BY", DqlTypes.DQL_BY);
    myKeywordMap.put("HAVING", DqlTypes.DQL_HAVING);
    myKeywordMap.put("NULL", DqlTypes.DQL_NULL);
    myKeywordMap.put("ALL", DqlTypes.DQL_ALL);
    myKeywordMap.put("ANY", DqlTypes.DQL_ANY);
    myKeywordMap.put("SOME", DqlTypes.DQL_SOME);
    myKeywordMap.put("COALESCE", DqlTypes.DQL_COALESCE);
    myKeywordMap.put("LEADING", DqlTypes.DQL_LEADING);
    myKeywordMap.put("NEW", DqlTypes.DQL_NEW);

    // functions keywords
    myFunctionKeyWordMap.put("CONCAT", DqlTypes.DQL_CONCAT);
    myFunctionKeyWordMap.put("SUBSTRING", DqlTypes.DQL_SUBSTRING);
    myFunctionKeyWordMap.put("TRIM", DqlTypes.DQL_TRIM);
    myFunctionKeyWordMap.put("TRAILING", DqlTypes.DQL_TRAILING);
    myFunctionKeyWordMap.put("BOTH", DqlTypes.DQL_BOTH);
    myFunctionKeyWordMap.put("LOWER", DqlTypes.DQL_LOWER);
    myFunctionKeyWordMap.put("UPPER", DqlTypes.DQL_UPPER);
    myFunctionKeyWordMap.put("IDENTITY", DqlTypes.DQL_IDENTITY);
    myFunctionKeyWordMap.put("LENGTH", DqlTypes.DQL_LENGTH);
    myFunctionKeyWordMap.put("SIZE", DqlTypes.DQL_SIZE);
    myFunctionKeyWordMap.put("LOCATE", DqlTypes.DQL_LOCATE);
    myFunctionKeyWordMap.put("ABS", DqlTypes.DQL_ABS);
    myFunctionKeyWordMap.put("SQRT", DqlTypes.DQL_SQRT);
    myFunctionKeyWordMap.put("MOD", DqlTypes.DQL_MOD);
    myFunctionKeyWordMap.put("DATE_DIFF", DqlTypes.DQL_DATE_DIFF);
  }

  public DqlLexer() {
    // Merging happens before lookAhead sees the tokens, so a run of whitespace arrives as one
    // token.
    super(new MergingLexerAdapter(new FlexAdapter(new _DqlLexer()), DqlParserDefinition.WS));
  }

  /**
   * Returns the map's live key view rather than a copy.
   */
  public Set<String> getKeywords() {
    return myKeywordMap.keySet();
  }

  public Set<String> getFunctionKeywords() {
    return myFunctionKeyWordMap.keySet();
  }

  /**
   * Returns the shared static map itself, not a copy, so a change made through it affects lexing
   * in every DqlLexer.
   */
  public static Map<String, IElementType> getKeywordMap() {
    return myKeywordMap;
  }

  public static Map<String, IElementType> getFunctionKeyWordMap() {
    return myFunctionKeyWordMap;
  }

  @Override
  protected void lookAhead(@NotNull Lexer baseLexer) {

    // The lookup runs for every token, but its result is used only when the token is an
    // identifier, so a number or string token is never retyped even if its text matched.
    IElementType keywordType = myKeywordMap.get(baseLexer.getTokenText());
    if (keywordType == null) {
      keywordType = myFunctionKeyWordMap.get(baseLexer.getTokenText());
    }

    IElementType elementType = baseLexer.getTokenType() == DQL_ID ? keywordType : null;
    if (elementType != null) {
      // advanceAs emits the current token with the keyword type and moves the base lexer past it.
      advanceAs(baseLexer, elementType);
    }
    // The base implementation then emits the next base token with its own type, so one call can
    // queue a retyped identifier together with the token after it.
    super.lookAhead(baseLexer);
  }
}
