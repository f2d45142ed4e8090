// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.util;

import org.jdom.Element;

import java.util.ArrayList;
import java.util.List;

/** Writes and reads lists of strings as child elements that carry each string in a "value" attribute. */
public final class JDOMExternalizerUtil {
  private static final String VALUE = "value";

  private JDOMExternalizerUtil() {
  }

  public static void addChildrenWithValueAttribute(Element parent, String childTagName, List<String> values) {
    for (String value : values) {
      if (value != null) parent.addContent(new Element(childTagName).setAttribute(VALUE, value));
    }
  }

  /** The values of the children of that name, in order; a child without a value is skipped. */
  public static List<String> getChildrenValueAttributes(Element parent, String childTagName) {
    List<String> result = new ArrayList<>();
    for (Element child : parent.getChildren(childTagName)) {
      String value = child.getAttributeValue(VALUE);
      if (value != null) result.add(value);
    }
    return result;
  }
}
