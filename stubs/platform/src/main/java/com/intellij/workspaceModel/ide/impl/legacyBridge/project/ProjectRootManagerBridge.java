// Stand-in of the host's API, written from this project's callers.
package com.intellij.workspaceModel.ide.impl.legacyBridge.project;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ex.ProjectRootManagerEx;

/** The project's roots manager as the host makes it; it knows whether it is telling listeners of a change right now. */
public class ProjectRootManagerBridge extends ProjectRootManagerEx {
  private int myFiringDepth;

  public ProjectRootManagerBridge(Project project) {
    super(project);
  }

  public boolean isFiringEvent() {
    return myFiringDepth > 0;
  }

  @Override
  public void makeRootsChange(Runnable runnable, boolean fileTypes, boolean fireEvents) {
    myFiringDepth++;
    try {
      super.makeRootsChange(runnable, fileTypes, fireEvents);
    }
    finally {
      myFiringDepth--;
    }
  }
}
