// Stand-in of the host's API, written from this project's callers.
package com.intellij.profile.codeInspection;

import com.intellij.codeInsight.daemon.impl.SeverityRegistrar;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;

/** The application's inspection profiles and the severities they may use. */
@Service
public final class InspectionProfileManager {
  private final SeverityRegistrar mySeverityRegistrar = new SeverityRegistrar();

  public static InspectionProfileManager getInstance() {
    return ApplicationManager.getApplication().getService(InspectionProfileManager.class);
  }

  public SeverityRegistrar getSeverityRegistrar() {
    return mySeverityRegistrar;
  }
}
