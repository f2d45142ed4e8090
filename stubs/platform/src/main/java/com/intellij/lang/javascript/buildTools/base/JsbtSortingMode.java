// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.buildTools.base;

/** How the tasks of a build file are listed. */
public enum JsbtSortingMode {
  DEFINITION_ORDER, NAME;

  /** The mode of that name, or the default for an unknown or missing name. */
  public static JsbtSortingMode findByName(String name, JsbtSortingMode defaultMode) {
    for (JsbtSortingMode mode : values()) {
      if (mode.name().equals(name)) return mode;
    }
    return defaultMode;
  }
}
