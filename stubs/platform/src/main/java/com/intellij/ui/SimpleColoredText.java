// Stand-in of the host's API, written from this project's callers.
package com.intellij.ui;

import java.util.ArrayList;
import java.util.List;

/** Text fragments with their attributes, to be shown in a {@link SimpleColoredComponent}. */
public class SimpleColoredText {
  private final List<String> myTexts = new ArrayList<>();
  private final List<SimpleTextAttributes> myAttributes = new ArrayList<>();

  public SimpleColoredText() {
  }

  public SimpleColoredText(String fragment, SimpleTextAttributes attributes) {
    append(fragment, attributes);
  }

  public void append(String fragment, SimpleTextAttributes attributes) {
    myTexts.add(fragment);
    myAttributes.add(attributes);
  }

  public void appendToComponent(SimpleColoredComponent component) {
    for (int i = 0; i < myTexts.size(); i++) component.append(myTexts.get(i), myAttributes.get(i));
  }

  @Override
  public String toString() {
    return String.join("", myTexts);
  }
}
