// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.editor.ex;

/** Fold regions that expand and collapse together. */
public final class FoldingGroup {
  private final String myDebugName;

  private FoldingGroup(String debugName) {
    myDebugName = debugName;
  }

  public static FoldingGroup newGroup(String debugName) {
    return new FoldingGroup(debugName);
  }

  @Override
  public String toString() {
    return myDebugName;
  }
}
