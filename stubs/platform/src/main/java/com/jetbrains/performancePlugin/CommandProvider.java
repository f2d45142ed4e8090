// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.performancePlugin;

import com.intellij.openapi.util.Pair;

import java.util.List;

/** Contributes named commands to the performance-test script player. */
public interface CommandProvider {
  List<Pair<String, CreateCommand>> getCommands();
}
