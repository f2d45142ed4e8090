// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.psi.tree.IElementType;

/** A builder that hands every call on to another builder; subclasses change some of them. */
public class PsiBuilderAdapter implements PsiBuilder {
  private final PsiBuilder myDelegate;

  public PsiBuilderAdapter(PsiBuilder delegate) {
    myDelegate = delegate;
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
