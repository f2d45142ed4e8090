// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.graph.view;

public final class Arrow {
  public static final Arrow NONE = new Arrow("none");
  public static final Arrow STANDARD = new Arrow("standard");

  private final String myName;

  private Arrow(String name) {
    myName = name;
  }

  @Override
  public String toString() {
    return myName;
  }
}
