// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi;

/** JavaScript embedded in another language, as a script tag. */
public interface JSEmbeddedContent extends JSExecutionScope {
}
