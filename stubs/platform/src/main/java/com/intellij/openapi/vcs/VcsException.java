// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.vcs;

/** A version control operation failed. */
public class VcsException extends Exception {
  public VcsException(String message) {
    super(message);
  }
}
