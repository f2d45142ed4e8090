// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.folding;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

/** Finds the foldable ranges of a language's files (extension "lang.foldingBuilder"). */
public interface FoldingBuilder {
  FoldingDescriptor[] buildFoldRegions(PsiElement root, Document document, boolean quick);

  /**
   * Lacks the platform's isCollapsedByDefault.
   */
  String getPlaceholderText(ASTNode node, TextRange range);
}
