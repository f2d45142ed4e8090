package com.intellij.diagram.presentation;

import org.jdom.Element;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * An XML element made from its name followed by attribute name and value pairs.
 */
public class SimpleElement extends Element {
  public SimpleElement(@NotNull @NonNls String name, @NonNls String @NotNull ... attributeNamesAndValues) {
    super(name);
    // Pairs are read two at a time; an odd trailing name without a value is ignored.
    for (int i = 0; i + 1 < attributeNamesAndValues.length; i += 2) {
      setAttribute(attributeNamesAndValues[i], attributeNamesAndValues[i + 1]);
    }
  }
}
