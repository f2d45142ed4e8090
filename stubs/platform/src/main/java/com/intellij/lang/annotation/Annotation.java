// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.annotation;

import com.intellij.codeInsight.intention.IntentionAction;

import java.util.List;

/** A highlighted problem: its range in the file (none when it is for the whole file), severity, message and fixes. */
public final class Annotation {
  private final int myStartOffset;
  private final int myEndOffset;
  private final HighlightSeverity mySeverity;
  private final String myMessage;
  private final boolean myFileLevel;
  private final List<IntentionAction> myFixes;
  private com.intellij.openapi.editor.colors.TextAttributesKey myTextAttributes;

  public Annotation(int startOffset, int endOffset, HighlightSeverity severity, String message, boolean fileLevel,
                    List<IntentionAction> fixes) {
    myStartOffset = startOffset;
    myEndOffset = endOffset;
    mySeverity = severity;
    myMessage = message;
    myFileLevel = fileLevel;
    myFixes = List.copyOf(fixes);
  }

  public int getStartOffset() {
    return myStartOffset;
  }

  public int getEndOffset() {
    return myEndOffset;
  }

  public HighlightSeverity getSeverity() {
    return mySeverity;
  }

  public String getMessage() {
    return myMessage;
  }

  public boolean isFileLevelAnnotation() {
    return myFileLevel;
  }

  /** The colour-scheme key of the annotated text; null when the annotation sets none. */
  public com.intellij.openapi.editor.colors.TextAttributesKey getTextAttributes() {
    return myTextAttributes;
  }

  public void setTextAttributes(com.intellij.openapi.editor.colors.TextAttributesKey key) {
    myTextAttributes = key;
  }

  public List<IntentionAction> getQuickFixes() {
    return myFixes;
  }

  @Override
  public String toString() {
    return mySeverity + " " + (myFileLevel ? "file" : myStartOffset + ".." + myEndOffset) + ": " + myMessage;
  }
}
