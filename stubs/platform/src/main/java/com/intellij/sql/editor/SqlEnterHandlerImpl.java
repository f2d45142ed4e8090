// Stand-in of the host's API, written from this project's callers.
package com.intellij.sql.editor;

import com.intellij.codeInsight.editorActions.enter.EnterHandlerDelegate;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

/** A dialect's Enter handler: the first of its processors that closes a block ends the handling. */
public class SqlEnterHandlerImpl implements EnterHandlerDelegate {
  private final SqlCloseBlockProcessor[] myProcessors;

  public SqlEnterHandlerImpl(@NotNull SqlCloseBlockProcessor... processors) {
    myProcessors = processors;
  }

  @Override
  public @NotNull Result postProcessEnter(@NotNull PsiFile file, @NotNull Editor editor, @NotNull DataContext dataContext) {
    for (SqlCloseBlockProcessor processor : myProcessors) {
      if (processor.closeBlock(file, editor)) return Result.Stop;
    }
    return Result.Continue;
  }
}
