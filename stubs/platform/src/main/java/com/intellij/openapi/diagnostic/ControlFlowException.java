// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.diagnostic;

/** Marks exceptions that steer the flow (cancellation and the like) and are not to be logged. */
public interface ControlFlowException {
}
