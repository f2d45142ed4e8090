// Stand-in of the host's API, written from this project's callers.
package com.intellij.ui.content;

/** A content was added to, removed from, or selected in a content manager. */
public class ContentManagerEvent {
  public enum ContentOperation {
    add, remove, undefined
  }

  private final Object mySource;
  private final Content myContent;
  private final int myIndex;
  private final ContentOperation myOperation;

  public ContentManagerEvent(Object source, Content content, int index, ContentOperation operation) {
    mySource = source;
    myContent = content;
    myIndex = index;
    myOperation = operation;
  }

  public Object getSource() {
    return mySource;
  }

  public Content getContent() {
    return myContent;
  }

  public int getIndex() {
    return myIndex;
  }

  public ContentOperation getOperation() {
    return myOperation;
  }
}
