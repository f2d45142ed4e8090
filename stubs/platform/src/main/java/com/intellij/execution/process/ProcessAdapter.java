// Stand-in of the host's API, written from this project's callers.
package com.intellij.execution.process;

/** A process listener to override only the events of interest. */
public abstract class ProcessAdapter implements ProcessListener {
}
