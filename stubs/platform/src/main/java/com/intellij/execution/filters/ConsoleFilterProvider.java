// Stand-in of the host's API, written from this project's callers.
package com.intellij.execution.filters;

import com.intellij.openapi.project.Project;

/** Gives the filters that every console of a project applies to its output. */
public interface ConsoleFilterProvider {
  Filter[] getDefaultFilters(Project project);
}
