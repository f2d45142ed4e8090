// Stand-in of the host's API, written from this project's callers.
package com.intellij.codeInsight;

/** What is typed after an inserted completion item. */
public class TailType {
  public static final TailType SPACE = new TailType(" ");

  private final String myText;

  protected TailType(String text) {
    myText = text;
  }

  /** The text typed after the item. */
  public String getText() {
    return myText;
  }
}
