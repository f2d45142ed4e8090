// Stand-in of the host's API, written from this project's callers.
package org.jdom;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Stand-in of the host's JDOM package: an XML element with attributes, child elements and text. */
public class Element {
  private final String myName;
  private final Map<String, String> myAttributes = new LinkedHashMap<>();
  private final List<Element> myChildren = new ArrayList<>();
  private final StringBuilder myText = new StringBuilder();
  private Element myParent;

  public Element(String name) {
    myName = name;
  }

  public String getName() {
    return myName;
  }

  public String getAttributeValue(String name) {
    return myAttributes.get(name);
  }

  public String getAttributeValue(String name, String defaultValue) {
    return myAttributes.getOrDefault(name, defaultValue);
  }

  public Map<String, String> getAttributeMap() {
    return Collections.unmodifiableMap(myAttributes);
  }

  public Element setAttribute(String name, String value) {
    myAttributes.put(name, value);
    return this;
  }

  public boolean removeAttribute(String name) {
    return myAttributes.remove(name) != null;
  }

  public List<Element> getChildren() {
    // JDOM gives a live list that can be changed, not a read-only view.
    return Collections.unmodifiableList(myChildren);
  }

  public List<Element> getChildren(String name) {
    List<Element> result = new ArrayList<>();
    for (Element child : myChildren) if (child.myName.equals(name)) result.add(child);
    return result;
  }

  public Element getChild(String name) {
    for (Element child : myChildren) if (child.myName.equals(name)) return child;
    return null;
  }

  public String getChildText(String name) {
    Element child = getChild(name);
    return child == null ? null : child.getText();
  }

  public Element getParentElement() {
    return myParent;
  }

  public Element addContent(Element child) {
    // A child that already has a parent is taken silently and stays in the old parent's list; JDOM
    // throws instead.
    child.myParent = this;
    myChildren.add(child);
    return this;
  }

  public Element addContent(String text) {
    myText.append(text);
    return this;
  }

  public boolean removeContent(Element child) {
    child.myParent = null;
    return myChildren.remove(child);
  }

  public String getText() {
    return myText.toString();
  }

  public String getTextTrim() {
    return getText().trim();
  }

  /** A null text leaves the element without text. */
  public Element setText(String text) {
    // Child elements are kept, while JDOM's setText removes all content.
    myText.setLength(0);
    if (text != null) myText.append(text);
    return this;
  }

  @Override
  public String toString() {
    return "[Element: <" + myName + "/>]";
  }

  public Attribute getAttribute(String name) {
    String value = myAttributes.get(name);
    return value == null ? null : new Attribute(name, value);
  }

  /** The text of this element and of all elements inside it. */
  public String getValue() {
    // Own text comes before all children's text; JDOM keeps document order of mixed content.
    StringBuilder sb = new StringBuilder(getText());
    for (Element child : myChildren) sb.append(child.getValue());
    return sb.toString();
  }
}
