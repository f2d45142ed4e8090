// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.project;

import com.intellij.openapi.application.ApplicationManager;

/** Tells whether indexes are being built; the stand-in host builds none unless told to be dumb. */
public class DumbService {
  private volatile boolean myDumb;
  private final java.util.List<Runnable> myWaitingForSmartMode = new java.util.concurrent.CopyOnWriteArrayList<>();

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

  /** Turning dumb mode off runs what waits for the indexes. */
  public void setDumb(boolean dumb) {
    myDumb = dumb;
    if (dumb) return;
    java.util.List<Runnable> ready = new java.util.ArrayList<>(myWaitingForSmartMode);
    myWaitingForSmartMode.removeAll(ready);
    ready.forEach(ApplicationManager.getApplication()::invokeLater);
  }

  /** Runs the runnable later, once indexes are built. */
  public void smartInvokeLater(Runnable runnable) {
    if (myDumb) myWaitingForSmartMode.add(runnable);
    else ApplicationManager.getApplication().invokeLater(runnable);
  }

  /** Runs the runnable at once when indexes are built, else once they are. */
  public void runWhenSmart(Runnable runnable) {
    if (myDumb) myWaitingForSmartMode.add(runnable);
    else runnable.run();
  }

  /** Runs the runnable under the read action; the stand-in waits for no indexes when it is not dumb. */
  public void runReadActionInSmartMode(Runnable runnable) {
    // Runs even while dumb; the host would first wait for smart mode.
    ApplicationManager.getApplication().runReadAction(runnable);
  }

  /** Finishes the indexing that was asked for just now; the stand-in host indexes nothing in the background. */
  public void completeJustSubmittedTasks() {
  }
}
