// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.vcs.history;

/** Names a revision. */
public interface VcsRevisionNumber {
  String asString();
}
