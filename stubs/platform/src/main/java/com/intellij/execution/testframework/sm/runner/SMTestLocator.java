// Stand-in of the host's API, written from this project's callers.
package com.intellij.execution.testframework.sm.runner;

import com.intellij.execution.Location;
import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;
import org.jetbrains.annotations.NotNull;

import java.util.List;

/** Finds the code of a test from its location hint, {@code protocol://path}. */
public interface SMTestLocator {
  @NotNull List<Location<?>> getLocation(@NotNull String protocol, @NotNull String path, @NotNull Project project,
                                         @NotNull GlobalSearchScope scope);
}
