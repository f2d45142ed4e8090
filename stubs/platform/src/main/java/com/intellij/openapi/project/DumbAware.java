// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.project;

/** Marks what may run while indexes are being built. */
public interface DumbAware {
}
