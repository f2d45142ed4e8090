// Stand-in of the host's API, written from this project's callers.
package com.intellij.codeInspection;

import com.intellij.openapi.project.Project;

/** The run of a batch inspection over a project. */
public interface GlobalInspectionContext {
  Project getProject();
}
