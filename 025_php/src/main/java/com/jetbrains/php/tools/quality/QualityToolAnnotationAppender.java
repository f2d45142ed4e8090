package com.jetbrains.php.tools.quality;

import com.intellij.codeHighlighting.HighlightDisplayLevel;
import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiFile;

/** Puts the messages of a quality tool's run on a file as annotations of the target. */
public class QualityToolAnnotationAppender {
  /** Where the annotations go: an editor's holder, or a batch run's problems. */
  public interface AnnotationTarget {
    /**
     * Marks the range, with the actions offered on it.
     */
    void createAnnotation(HighlightDisplayLevel severity, TextRange range, String messageText, IntentionAction... actions);

    /**
     * Marks the whole file with the message.
     */
    void creteInternalErrorAnnotation(PsiFile file, String messageText, IntentionAction... quickFix);
  }

  private final PsiFile myFile;
  private final AnnotationTarget myTarget;

  public QualityToolAnnotationAppender(PsiFile file, AnnotationTarget target) {
    myFile = file;
    myTarget = target;
  }

  /** An internal error of the run marks the whole file; each message marks its range, as an error or a warning. */
  public void apply(QualityToolMessageProcessor messageProcessor) {
    // Without a processor there is no output to show.
    if (messageProcessor == null) return;
    QualityToolMessage internalError = messageProcessor.getInternalErrorMessage();
    // The internal error is shown alongside the messages, not in their place.
    if (internalError != null) {
      myTarget.creteInternalErrorAnnotation(myFile, internalError.getMessageText());
    }
    for (QualityToolMessage message : messageProcessor.getMessages()) {
      // Every severity but ERROR is shown as a warning.
      HighlightDisplayLevel level =
        message.getSeverity() == QualityToolMessage.Severity.ERROR ? HighlightDisplayLevel.ERROR : HighlightDisplayLevel.WARNING;
      // With the prefix "Tool" and the text "Missing doc", the annotation reads "Tool: Missing
      // doc".
      myTarget.createAnnotation(level, message.getTextRange(), messageProcessor.getMessagePrefix() + ": " + message.getMessageText());
    }
  }
}
