package com.intellij.tailwind.completion;

/**
 * The object of a Tailwind class completion item; its text is the class name.
 */
public class TailwindLookupObject {
  private final String myClassName;

  public TailwindLookupObject(String className) {
    myClassName = className;
  }

  public String getClassName() {
    return myClassName;
  }

  @Override
  public String toString() {
    // The completion item's text, the class name.
    return myClassName;
  }
}
