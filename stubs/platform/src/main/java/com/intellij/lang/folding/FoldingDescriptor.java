// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.folding;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

/** A foldable range of text, owned by a tree node. */
public class FoldingDescriptor {
  public static final FoldingDescriptor[] EMPTY_ARRAY = new FoldingDescriptor[0];
  private final ASTNode myElement;
  private final TextRange myRange;

  /**
   * Takes empty ranges, which the platform's constructor asserts against.
   */
  public FoldingDescriptor(ASTNode node, TextRange range) {
    myElement = node;
    myRange = range;
  }

  public FoldingDescriptor(PsiElement element, TextRange range) {
    this(element.getNode(), range);
  }

  public ASTNode getElement() {
    return myElement;
  }

  public TextRange getRange() {
    return myRange;
  }

  private String myPlaceholderText;
  private com.intellij.openapi.editor.ex.FoldingGroup myGroup;
  private boolean myNonExpandable;

  public FoldingDescriptor(ASTNode node, TextRange range, com.intellij.openapi.editor.ex.FoldingGroup group, String placeholderText,
                           boolean nonExpandable) {
    this(node, range);
    myGroup = group;
    myPlaceholderText = placeholderText;
    myNonExpandable = nonExpandable;
  }

  /** The text shown for the folded range; null when the builder gives it (see LanguageFolding). */
  public String getPlaceholderText() {
    return myPlaceholderText;
  }

  public void setPlaceholderText(String placeholderText) {
    myPlaceholderText = placeholderText;
  }

  public com.intellij.openapi.editor.ex.FoldingGroup getGroup() {
    return myGroup;
  }

  public boolean isNonExpandable() {
    return myNonExpandable;
  }
}
