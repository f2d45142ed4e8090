// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi;

/** Collects the text of a type and of the types nested in it. */
public class JSTypeTextBuilder {
  private final StringBuilder myText = new StringBuilder();

  public JSTypeTextBuilder append(String text) {
    myText.append(text);
    return this;
  }

  public JSTypeTextBuilder append(JSType type, JSType.TypeTextFormat format) {
    type.buildTypeText(format, this);
    return this;
  }

  @Override
  public String toString() {
    return myText.toString();
  }
}
