package com.jetbrains.php.lang.parser;

import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.impl.PsiBuilderAdapter;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.php.config.PhpLanguageFeature;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;

/** The PHP parser's builder: a {@link PsiBuilder} with the comparisons the parsing classes use, at one language level. */
public class PhpPsiBuilder extends PsiBuilderAdapter {
  /**
   * Kept alongside the adapter's own delegate so the overrides call the wrapped builder directly.
   */
  private final PsiBuilder myDelegate;
  private final PhpLanguageLevel myLanguageLevel;

  public PhpPsiBuilder(PsiBuilder delegate, PhpLanguageLevel languageLevel) {
    super(delegate);
    myDelegate = delegate;
    myLanguageLevel = languageLevel;
  }

  public PhpLanguageLevel getLanguageLevel() {
    return myLanguageLevel;
  }

  public boolean compare(IElementType type) {
    return getTokenType() == type;
  }

  public boolean compare(TokenSet types) {
    return types.contains(getTokenType());
  }

  /** Eats the token when it is of the type. */
  public boolean compareAndEat(IElementType type) {
    // Nothing is eaten on a mismatch, so callers can try other types at the same token.
    if (!compare(type)) return false;
    advanceLexer();
    return true;
  }

  public boolean compareAndEat(TokenSet types) {
    if (!compare(types)) return false;
    advanceLexer();
    return true;
  }

  /** Eats the token of the type, or reports that it was expected. */
  public boolean match(IElementType type) {
    if (compareAndEat(type)) return true;
    // The error is placed at the current token and nothing is eaten, so parsing goes on from
    // there.
    error(PhpParserErrors.expected(type.toString()));
    return false;
  }

  /** The word "match" is a keyword from the language level that has match expressions on. */
  public boolean matchExpressionSupported() {
    return myLanguageLevel.hasFeature(PhpLanguageFeature.MATCH_EXPRESSION);
  }

  /**
   * Changes only the current token's type, so "match" can be read as a keyword or as a name
   * depending on matchExpressionSupported().
   */
  public void remapToMatchKeyword() {
    remapCurrentToken(PhpTokenTypes.kwMATCH);
  }

  public void remapToIdentifier() {
    remapCurrentToken(PhpTokenTypes.IDENTIFIER);
  }

  @Override
  public IElementType getTokenType() {
    return myDelegate.getTokenType();
  }

  @Override
  public String getTokenText() {
    return myDelegate.getTokenText();
  }

  @Override
  public void advanceLexer() {
    myDelegate.advanceLexer();
  }

  @Override
  public boolean eof() {
    return myDelegate.eof();
  }

  @Override
  public Marker mark() {
    return myDelegate.mark();
  }

  @Override
  public void error(String message) {
    myDelegate.error(message);
  }

  @Override
  public void remapCurrentToken(IElementType type) {
    myDelegate.remapCurrentToken(type);
  }

  @Override
  public ASTNode getTreeBuilt() {
    return myDelegate.getTreeBuilt();
  }
}
