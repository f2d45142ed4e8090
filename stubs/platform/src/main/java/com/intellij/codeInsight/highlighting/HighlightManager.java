// Stand-in of the host's API, written from this project's callers.
package com.intellij.codeInsight.highlighting;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.editor.markup.RangeHighlighter;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Highlights occurrences of elements in an editor until the user presses Escape; it keeps the ranges per editor. */
public final class HighlightManager {
  private static final Map<Project, HighlightManager> MANAGERS = new ConcurrentHashMap<>();
  private final Map<Editor, List<TextRange>> myHighlights = new ConcurrentHashMap<>();

  public static HighlightManager getInstance(Project project) {
    return MANAGERS.computeIfAbsent(project, p -> new HighlightManager());
  }

  public void addOccurrenceHighlights(Editor editor, PsiElement[] elements, TextAttributesKey attributesKey, boolean hideByTextChange,
                                     Collection<RangeHighlighter> outHighlighters) {
    // This stub records ranges only and never adds to outHighlighters; the platform puts each
    // highlighter it creates there.
    List<TextRange> ranges = myHighlights.computeIfAbsent(editor, e -> new ArrayList<>());
    for (PsiElement element : elements) {
      if (element != null) ranges.add(element.getTextRange());
    }
  }

  /** The ranges highlighted in the editor. */
  public List<TextRange> getHighlights(Editor editor) {
    return myHighlights.getOrDefault(editor, List.of());
  }

  public void addRangeHighlight(Editor editor, int startOffset, int endOffset, TextAttributesKey attributesKey, boolean hideByTextChange,
                                Collection<RangeHighlighter> outHighlighters) {
    myHighlights.computeIfAbsent(editor, e -> new ArrayList<>()).add(new TextRange(startOffset, endOffset));
  }

  /** Removes the highlighter's range; false when it was not highlighted. */
  public boolean removeSegmentHighlighter(Editor editor, RangeHighlighter highlighter) {
    List<TextRange> ranges = myHighlights.get(editor);
    return ranges != null && ranges.remove(new TextRange(highlighter.getStartOffset(), highlighter.getEndOffset()));
  }
}
