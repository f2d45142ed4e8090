// Stand-in of the host's API, written from this project's callers.
package com.intellij.xdebugger;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.Processor;
import org.jetbrains.annotations.NotNull;

public class XDebuggerUtil {
  private static final XDebuggerUtil INSTANCE = new XDebuggerUtil();

  public static @NotNull XDebuggerUtil getInstance() {
    return INSTANCE;
  }

  /** Hands the leaves of the document's PSI that start on the line (from 0) to the processor, until it returns false. */
  public void iterateLine(@NotNull Project project, @NotNull Document document, int line, @NotNull Processor<? super PsiElement> processor) {
    PsiFile file = PsiDocumentManager.getInstance(project).getPsiFile(document);
    if (file == null) return;
    int start = document.getLineStartOffset(line);
    int end = document.getLineEndOffset(line);
    for (PsiElement leaf = file.findElementAt(start); leaf != null && leaf.getTextRange().getStartOffset() < end; leaf = PsiTreeUtil.nextLeaf(leaf)) {
      if (leaf.getTextRange().getStartOffset() >= start && !processor.process(leaf)) return;
    }
  }
}
