// Stand-in of the host's API, written from this project's callers.
package com.intellij.codeInsight.unwrap;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.colors.EditorColors;
import com.intellij.openapi.editor.markup.HighlighterLayer;
import com.intellij.openapi.editor.markup.HighlighterTargetArea;
import com.intellij.openapi.editor.markup.RangeHighlighter;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.List;

/** Highlights elements in an editor, such as the one a popup's selection stands for, until dropped. */
public class ScopeHighlighter {
  private final Editor myEditor;
  private final List<RangeHighlighter> myHighlighters = new ArrayList<>();

  public ScopeHighlighter(Editor editor) {
    myEditor = editor;
  }

  /**
   * Here wholeAffected is ignored and earlier highlighters stay, while the platform's class drops
   * the previous highlight before adding new ones.
   */
  public void highlight(PsiElement wholeAffected, List<? extends PsiElement> toExtract) {
    for (PsiElement element : toExtract) {
      TextRange range = element.getTextRange();
      myHighlighters.add(myEditor.getMarkupModel().addRangeHighlighter(EditorColors.SEARCH_RESULT_ATTRIBUTES, range.getStartOffset(),
                                                                       range.getEndOffset(), HighlighterLayer.SELECTION + 1,
                                                                       HighlighterTargetArea.EXACT_RANGE));
    }
  }

  public void dropHighlight() {
    myHighlighters.forEach(RangeHighlighter::dispose);
    myHighlighters.clear();
  }
}
