// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.options;

/** A page of the settings dialog. */
public interface Configurable {
}
