// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.folding;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.List;

/** A folding builder of one language: it collects the language's regions and names their placeholders. */
public abstract class CustomFoldingBuilder implements FoldingBuilder {
  /**
   * Folds no region and endregion comments, which the platform's builder also folds.
   */
  public final FoldingDescriptor[] buildFoldRegions(PsiElement root, Document document, boolean quick) {
    List<FoldingDescriptor> descriptors = new ArrayList<>();
    buildLanguageFoldRegions(descriptors, root, document, quick);
    return descriptors.toArray(FoldingDescriptor.EMPTY_ARRAY);
  }

  public final String getPlaceholderText(ASTNode node, TextRange range) {
    return getLanguagePlaceholderText(node, range);
  }

  public final boolean isCollapsedByDefault(ASTNode node) {
    return isRegionCollapsedByDefault(node);
  }

  protected abstract void buildLanguageFoldRegions(List<FoldingDescriptor> descriptors, PsiElement root, Document document,
                                                   boolean quick);

  protected abstract String getLanguagePlaceholderText(ASTNode node, TextRange range);

  protected abstract boolean isRegionCollapsedByDefault(ASTNode node);
}
