// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi.search.scope.packageSet;

/** A named set of files that a view can be limited to. */
public class NamedScope {
  private final String myScopeId;

  public NamedScope(String scopeId) {
    myScopeId = scopeId;
  }

  public String getScopeId() {
    return myScopeId;
  }

  /** The name shown to the user; the id by default. */
  public String getPresentableName() {
    return getScopeId();
  }

  @Override
  public String toString() {
    return myScopeId;
  }
}
