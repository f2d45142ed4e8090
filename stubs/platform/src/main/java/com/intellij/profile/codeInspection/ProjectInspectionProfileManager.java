// Stand-in of the host's API, written from this project's callers.
package com.intellij.profile.codeInspection;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;

@Service(Service.Level.PROJECT)
public final class ProjectInspectionProfileManager extends InspectionProjectProfileManager {
  public static ProjectInspectionProfileManager getInstance(Project project) {
    return project.getService(ProjectInspectionProfileManager.class);
  }
}
