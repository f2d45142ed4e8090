// Stand-in of the host's API, written from this project's callers.
package com.intellij.refactoring.util;

/** A variable of a fragment to extract: its names before and after, and whether it becomes a parameter. */
public class AbstractVariableData {
  public String name;
  public String originalName;
  public boolean passAsParameter;

  public String getName() {
    return name;
  }

  public String getOriginalName() {
    return originalName;
  }

  public boolean isPassAsParameter() {
    return passAsParameter;
  }
}
