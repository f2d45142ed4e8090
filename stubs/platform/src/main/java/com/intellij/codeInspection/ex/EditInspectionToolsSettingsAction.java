// Stand-in of the host's API, written from this project's callers.
package com.intellij.codeInspection.ex;

import com.intellij.codeInspection.InspectionProfile;
import com.intellij.openapi.project.Project;

public final class EditInspectionToolsSettingsAction {
  private EditInspectionToolsSettingsAction() {
  }

  /** Opens the settings of the profile's inspection; the stand-in host has no settings dialog, so nothing is shown. */
  public static void editToolSettings(Project project, InspectionProfile profile, String selectedToolShortName) {
  }
}
