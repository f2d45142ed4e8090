// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.roots.libraries;

/** A named set of roots that modules depend on. */
public interface Library {
  String getName();
}
