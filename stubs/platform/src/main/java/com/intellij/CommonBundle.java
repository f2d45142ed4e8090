// Stand-in of the host's API, written from this project's callers.
package com.intellij;

/** The host's common texts. */
public final class CommonBundle {
  private CommonBundle() {
  }

  public static String getErrorTitle() {
    // Fixed English text; the host reads it from its bundle.
    return "Error";
  }
}
