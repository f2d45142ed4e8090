// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.extensions;

/** Thrown by an extension's constructor to say it does not apply to this host; the host then skips it. */
public final class ExtensionNotApplicableException extends RuntimeException {
  public static final ExtensionNotApplicableException INSTANCE = new ExtensionNotApplicableException();

  private ExtensionNotApplicableException() {
    super(null, null, false, false);
  }
}
