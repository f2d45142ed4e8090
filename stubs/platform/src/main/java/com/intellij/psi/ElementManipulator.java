// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi;

import com.intellij.openapi.util.TextRange;
import org.jetbrains.annotations.NotNull;

/** Changes the text of elements of one kind. */
public interface ElementManipulator<T extends PsiElement> {
  T handleContentChange(@NotNull T element, @NotNull TextRange range, String newContent);

  default T handleContentChange(@NotNull T element, String newContent) {
    return handleContentChange(element, getRangeInElement(element), newContent);
  }

  /**
   * A default here; the platform's interface leaves this method abstract.
   */
  default @NotNull TextRange getRangeInElement(@NotNull T element) {
    return TextRange.from(0, element.getTextLength());
  }
}
