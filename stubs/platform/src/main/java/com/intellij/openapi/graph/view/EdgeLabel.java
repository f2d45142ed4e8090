// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.graph.view;

public class EdgeLabel {
  private String myText;

  public EdgeLabel(String text) {
    myText = text;
  }

  public String getText() {
    return myText;
  }
}
