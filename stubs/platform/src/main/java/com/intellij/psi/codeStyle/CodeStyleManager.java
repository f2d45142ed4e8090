// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi.codeStyle;

import com.intellij.openapi.components.Service;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

/** Formats code. The stand-in host does not format: it leaves the text as it is. */
@Service(Service.Level.PROJECT)
public class CodeStyleManager {
  public static CodeStyleManager getInstance(Project project) {
    return project.getService(CodeStyleManager.class);
  }

  public void reformatNewlyAddedElement(ASTNode parent, ASTNode addedElement) {
  }

  /** The indent of the line at the offset: the blanks at its start. */
  public String getLineIndent(PsiFile file, int offset) {
    String text = file.getText();
    int lineStart = text.lastIndexOf('\n', Math.max(0, offset - 1)) + 1;
    int end = lineStart;
    while (end < text.length() && (text.charAt(end) == ' ' || text.charAt(end) == '\t')) end++;
    return text.substring(lineStart, end);
  }

  /** Formats the element by the code style; the stand-in host has no formatter, so the text stays as it is. */
  public com.intellij.psi.PsiElement reformat(com.intellij.psi.PsiElement element) {
    return element;
  }
}
