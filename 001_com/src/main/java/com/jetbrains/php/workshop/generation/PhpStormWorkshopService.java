package com.jetbrains.php.workshop.generation;

import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

/**
 * Per-project state of the workshop: whether the project was set up as a workshop project.
 */
public class PhpStormWorkshopService {

  private boolean myEnabled;

  public static PhpStormWorkshopService getInstance(@NotNull Project project) {
    return project.getService(PhpStormWorkshopService.class);
  }

  public boolean isEnabled() {
    return myEnabled;
  }

  public void setEnabled(boolean enabled) {
    myEnabled = enabled;
  }
}
