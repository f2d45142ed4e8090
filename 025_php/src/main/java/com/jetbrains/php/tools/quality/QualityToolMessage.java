/*
 * Holds one tool finding with either an explicit range or a line; getTextRange turns the line into
 * offsets through the file's document only when asked.
 */
package com.jetbrains.php.tools.quality;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;

/** One message of a quality tool about a file: at a range, or at a whole line (from 1). */
public class QualityToolMessage {
  public enum Severity {ERROR, WARNING, INTERNAL_ERROR}

  private final PsiFile myFile;
  private final TextRange myTextRange;
  private final int myLineNumber;
  private final Severity mySeverity;
  private final String myMessageText;

  public QualityToolMessage(PsiFile file, int lineNumber, Severity severity, String messageText) {
    // A null range makes getTextRange fall back to the line number.
    this(file, null, lineNumber, severity, messageText);
  }

  public QualityToolMessage(PsiFile file, TextRange textRange, Severity severity, String messageText) {
    // -1 marks no line; getTextRange never reads it because the range is set.
    this(file, textRange, -1, severity, messageText);
  }

  private QualityToolMessage(PsiFile file, TextRange textRange, int lineNumber, Severity severity, String messageText) {
    myFile = file;
    myTextRange = textRange;
    myLineNumber = lineNumber;
    mySeverity = severity;
    myMessageText = messageText;
  }

  /** The range given, else the message's line; the whole file when the line is not in it. */
  public TextRange getTextRange() {
    if (myTextRange != null) return myTextRange;
    Document document = myFile == null ? null : PsiDocumentManager.getInstance(myFile.getProject()).getDocument(myFile);
    if (document != null && myLineNumber >= 1 && myLineNumber <= document.getLineCount()) {
      return new TextRange(document.getLineStartOffset(myLineNumber - 1), document.getLineEndOffset(myLineNumber - 1));
    }
    // A line of 0, as internal errors are built with, or one past the last line marks the whole
    // file; with no file the range is empty.
    return myFile == null ? TextRange.EMPTY_RANGE : new TextRange(0, myFile.getTextLength());
  }

  public int getLineNumber() {
    return myLineNumber;
  }

  public Severity getSeverity() {
    return mySeverity;
  }

  public String getMessageText() {
    return myMessageText;
  }
}
