// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.graph.layout;

public final class PortConstraintKeys {
  public static final Object TARGET_GROUPID_KEY = "PortConstraintKeys.TARGET_GROUPID_KEY";

  private PortConstraintKeys() {
  }
}
