package com.jetbrains.php.tools.quality;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads a quality tool's output, line by line, into messages about the file checked. An internal error (the tool failed
 * or ran too long) is kept apart; a fatal error means no message is shown.
 */
public abstract class QualityToolMessageProcessor {
  public enum ErrorMessageType {INTERNAL_ERROR, TIMEOUT}

  private final QualityToolAnnotatorInfo myAnnotatorInfo;
  /**
   * Only ordinary messages; internal errors never enter this list.
   */
  private final List<QualityToolMessage> myMessages = new ArrayList<>();
  /**
   * Linked, so substitutions apply in the order they were added. Adding a text again replaces its
   * substitution but keeps its place.
   */
  private final Map<String, String> mySubstitutions = new LinkedHashMap<>();
  /**
   * Only the latest internal error is kept; a later one replaces it.
   */
  private QualityToolMessage myInternalErrorMessage;
  private ErrorMessageType myType;
  /**
   * Once set, it is never cleared.
   */
  private boolean myFatalError;

  protected QualityToolMessageProcessor(QualityToolAnnotatorInfo annotatorInfo) {
    myAnnotatorInfo = annotatorInfo;
  }

  public QualityToolAnnotatorInfo getAnnotatorInfo() {
    return myAnnotatorInfo;
  }

  /** Takes the next line of the tool's output, with its line break. */
  public abstract void parseLine(String line);

  /** The output has ended. */
  public void done() {
  }

  public abstract QualityToolType getQualityToolType();

  /** What messages of the tool start with, such as the tool's name. */
  public abstract String getMessagePrefix();

  /** Text the tool writes (the temporary file's name) that is shown as other text (the file's own name). */
  public void addSubstitution(String text, String substitution) {
    mySubstitutions.put(text, substitution);
  }

  protected String substitute(String text) {
    for (Map.Entry<String, String> entry : mySubstitutions.entrySet()) {
      // Each replacement works on the result of the ones before it, so a later key can match text
      // an earlier substitution put in. For example "/tmp/a1.php" becomes "a.php".
      text = text.replace(entry.getKey(), entry.getValue());
    }
    return text;
  }

  protected void addMessage(QualityToolMessage message) {
    // Such a message becomes the processor's internal error and replaces any earlier one.
    if (message.getSeverity() == QualityToolMessage.Severity.INTERNAL_ERROR) {
      setInternalError(ErrorMessageType.INTERNAL_ERROR, message.getMessageText());
    }
    else {
      myMessages.add(message);
    }
  }

  /**
   * The live list, which later messages are added to.
   */
  public List<QualityToolMessage> getMessages() {
    return myMessages;
  }

  public void setInternalError(ErrorMessageType type, String messageText) {
    myType = type;
    myInternalErrorMessage = new QualityToolMessage(myAnnotatorInfo == null ? null : myAnnotatorInfo.getPsiFile(), 0,
                                                    QualityToolMessage.Severity.INTERNAL_ERROR, messageText);
  }

  public QualityToolMessage getInternalErrorMessage() {
    return myInternalErrorMessage;
  }

  /** The kind of the internal error, when there is one. */
  public ErrorMessageType getType() {
    // Null while there is no internal error.
    return myType;
  }

  public boolean isFatalError() {
    return myFatalError;
  }

  public void setFatalError() {
    myFatalError = true;
  }
}
