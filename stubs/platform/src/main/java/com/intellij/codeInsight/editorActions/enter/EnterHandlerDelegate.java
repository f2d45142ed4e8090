// Stand-in of the host's API, written from this project's callers.
package com.intellij.codeInsight.editorActions.enter;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

/** Takes part in the Enter key: after the new line is typed, with the caret at its start. */
public interface EnterHandlerDelegate {
  enum Result {
    /** The delegate did its work; no later delegate runs. */
    Stop,
    /** The delegate did nothing; the next one runs. */
    Continue
  }

  @NotNull Result postProcessEnter(@NotNull PsiFile file, @NotNull Editor editor, @NotNull DataContext dataContext);
}
