// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.project;

import com.intellij.openapi.application.ApplicationManager;

/** Tells whether indexes are being built; the stand-in host builds none unless told to be dumb. */
public class DumbService {
  private volatile boolean myDumb;

  public DumbService(Project project) {
  }

  public static DumbService getInstance(Project project) {
    return project.getService(DumbService.class);
  }

  public static boolean isDumb(Project project) {
    return getInstance(project).isDumb();
  }

  /** Whether the object may work while indexes are being built. */
  public static boolean isDumbAware(Object o) {
    return o instanceof PossiblyDumbAware ? ((PossiblyDumbAware)o).isDumbAware() : o instanceof DumbAware;
  }

  public boolean isDumb() {
    return myDumb;
  }

  public void setDumb(boolean dumb) {
    myDumb = dumb;
  }

  /** Runs the runnable later, once indexes are built. */
  public void smartInvokeLater(Runnable runnable) {
    ApplicationManager.getApplication().invokeLater(runnable);
  }
}
