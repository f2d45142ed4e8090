// Stand-in of the host's API, written from this project's callers.
package com.intellij.execution.filters;

import com.intellij.openapi.project.Project;

/** What a link in console output does when it is clicked. */
public interface HyperlinkInfo {
  void navigate(Project project);
}
