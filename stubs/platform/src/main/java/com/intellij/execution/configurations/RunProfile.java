// Stand-in of the host's API, written from this project's callers.
package com.intellij.execution.configurations;

/** Something that can be run, known by its name. */
public interface RunProfile {
  String getName();
}
