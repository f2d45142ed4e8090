// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.editor.impl;

import com.intellij.openapi.editor.Document;

/** A document holding its text in a buffer. */
public class DocumentImpl implements Document {
  private final StringBuilder myText;

  public DocumentImpl(CharSequence text) {
    myText = new StringBuilder(text);
  }

  @Override
  public CharSequence getCharsSequence() {
    return myText.toString();
  }

  @Override
  public void insertString(int offset, CharSequence s) {
    // No write-action check in this stub; the platform's document requires one.
    myText.insert(offset, s);
  }

  @Override
  public void deleteString(int startOffset, int endOffset) {
    myText.delete(startOffset, endOffset);
  }
}
