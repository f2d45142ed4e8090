// Stand-in of the host's API, written from this project's callers.
package com.intellij.codeInsight.template.impl;

/** A template variable whose value is a fixed text. */
public class ConstantNode {
  private final String myValue;

  public ConstantNode(String value) {
    myValue = value;
  }

  public String getValue() {
    return myValue;
  }
}
