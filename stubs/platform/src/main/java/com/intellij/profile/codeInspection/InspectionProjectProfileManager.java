// Stand-in of the host's API, written from this project's callers.
package com.intellij.profile.codeInspection;

import com.intellij.codeInspection.InspectionProfile;
import com.intellij.openapi.project.Project;

/** The inspection profile a project uses. */
public abstract class InspectionProjectProfileManager {
  private final InspectionProfile myCurrentProfile = new InspectionProfile();

  public static InspectionProjectProfileManager getInstance(Project project) {
    return ProjectInspectionProfileManager.getInstance(project);
  }

  public InspectionProfile getCurrentProfile() {
    return myCurrentProfile;
  }
}
