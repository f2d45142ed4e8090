// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.actionSystem;

/** Data keys every component may answer. */
public final class PlatformCoreDataKeys {
  public static final DataKey<String> HELP_ID = DataKey.create("helpId");

  private PlatformCoreDataKeys() {
  }
}
