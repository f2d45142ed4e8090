// Stand-in of the host's API, written from this project's callers.
package com.intellij.diff.requests;

/** What a diff viewer shows. */
public abstract class DiffRequest {
  public abstract String getTitle();
}
