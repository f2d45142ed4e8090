// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.project;

/** Something that may or may not work while indexes are being built. */
public interface PossiblyDumbAware {
  default boolean isDumbAware() {
    return this instanceof DumbAware;
  }
}
