// Stand-in of the host's API, written from this project's callers.
package com.intellij.execution.configurations;

/** Settings that a program runner keeps for one run configuration. */
public interface RunnerSettings {
}
