// Stand-in of the host's API, written from this project's callers.
package com.intellij.vcsUtil;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vcs.AbstractVcs;
import com.intellij.openapi.vcs.ProjectLevelVcsManager;
import com.intellij.openapi.vfs.VirtualFile;

public final class VcsUtil {
  private VcsUtil() {
  }

  public static AbstractVcs getVcsFor(Project project, VirtualFile file) {
    return ProjectLevelVcsManager.getInstance(project).getVcsFor(file);
  }
}
