// Stand-in of the host's API, written from this project's callers.
package com.intellij.codeInspection.ex;

/** An inspection of a profile as the host keeps it: its short name and the tool, made when first asked for. */
public abstract class InspectionToolWrapper<T> {
  public abstract String getShortName();

  public abstract T getTool();
}
