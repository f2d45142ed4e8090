// Stand-in of the host's API, written from this project's callers.
package com.intellij.execution.filters;

import com.intellij.openapi.project.Project;

/** Gives the filters that every console of a project applies to its output. */
public interface ConsoleFilterProvider {
  /** The registered providers (extension {@code consoleFilterProvider}). */
  com.intellij.openapi.extensions.ExtensionPointName<ConsoleFilterProvider> FILTER_PROVIDERS =
    new com.intellij.openapi.extensions.ExtensionPointName<>("com.intellij.consoleFilterProvider");

  Filter[] getDefaultFilters(Project project);
}
