// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi.impl.source.tree.injected;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public final class InjectedLanguageUtilBase {
  private InjectedLanguageUtilBase() {
  }

  /**
   * The text of the file from the start element (or the file start) up to the end element (or the file end), as the
   * injected language sees it. Stand-in files are not injected into a host string, so there are no escapes to undo.
   */
  public static String getUnescapedText(PsiFile file, PsiElement startElement, PsiElement endElement) {
    String text = file.getText();
    int start = startElement == null ? 0 : startElement.getTextRange().getStartOffset();
    int end = endElement == null ? text.length() : endElement.getTextRange().getStartOffset();
    return text.substring(start, end);
  }
}
