// Stand-in of the host's API, written from this project's callers.
package com.intellij.ui.popup;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopupListener;

/** Updates a popup when the element it shows changes (e.g. as the user moves through a list). */
public abstract class PopupUpdateProcessor implements JBPopupListener {
  private final Project myProject;

  protected PopupUpdateProcessor(Project project) {
    myProject = project;
  }

  public Project getProject() {
    return myProject;
  }

  public abstract void updatePopup(Object lookupItemObject);
}
