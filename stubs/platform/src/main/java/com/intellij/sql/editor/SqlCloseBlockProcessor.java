// Stand-in of the host's API, written from this project's callers.
package com.intellij.sql.editor;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

/** Closes the block whose opener ends just before the caret, when it is not closed yet. */
public interface SqlCloseBlockProcessor {
  /** Whether it closed a block (inserted its closing text after the caret). */
  boolean closeBlock(@NotNull PsiFile file, @NotNull Editor editor);
}
