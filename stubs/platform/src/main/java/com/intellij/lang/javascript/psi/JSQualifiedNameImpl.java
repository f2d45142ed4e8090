// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class JSQualifiedNameImpl implements JSQualifiedName {
  private final String myName;
  private final JSQualifiedName myParent;

  protected JSQualifiedNameImpl(String name, JSQualifiedName parent) {
    myName = name;
    myParent = parent;
  }

  public static JSQualifiedNameImpl create(String name, JSQualifiedName parent) {
    return new JSQualifiedNameImpl(name, parent);
  }

  /** The name of a dotted text; null for null or empty text. */
  public static JSQualifiedNameImpl fromQualifiedName(String qualifiedName) {
    if (qualifiedName == null || qualifiedName.isEmpty()) return null;
    JSQualifiedNameImpl result = null;
    for (String name : qualifiedName.split("\\.")) result = new JSQualifiedNameImpl(name, result);
    return result;
  }

  @Override
  public String getName() {
    return myName;
  }

  @Override
  public JSQualifiedName getParent() {
    return myParent;
  }

  @Override
  public String getQualifiedName() {
    return myParent == null ? myName : myParent.getQualifiedName() + "." + myName;
  }

  @Override
  public List<String> toComponents() {
    List<String> components = new ArrayList<>();
    for (JSQualifiedName name = this; name != null; name = name.getParent()) components.add(name.getName());
    Collections.reverse(components);
    return components;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof JSQualifiedName && getQualifiedName().equals(((JSQualifiedName)o).getQualifiedName());
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(getQualifiedName());
  }

  @Override
  public String toString() {
    return getQualifiedName();
  }
}
