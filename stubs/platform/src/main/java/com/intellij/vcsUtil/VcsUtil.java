// Stand-in of the host's API, written from this project's callers.
package com.intellij.vcsUtil;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vcs.AbstractVcs;
import com.intellij.openapi.vcs.ProjectLevelVcsManager;
import com.intellij.openapi.vfs.VirtualFile;

public final class VcsUtil {
  private VcsUtil() {
  }

  /** The mappings with one more: the directory under the VCS of the name. */
  public static java.util.List<com.intellij.openapi.vcs.VcsDirectoryMapping> addMapping(
    java.util.List<com.intellij.openapi.vcs.VcsDirectoryMapping> mappings, String directory, String vcs) {
    // Duplicates an already mapped directory here; the platform's does not.
    java.util.List<com.intellij.openapi.vcs.VcsDirectoryMapping> result = new java.util.ArrayList<>(mappings);
    result.add(new com.intellij.openapi.vcs.VcsDirectoryMapping(directory, vcs));
    return result;
  }

  public static AbstractVcs getVcsFor(Project project, VirtualFile file) {
    return ProjectLevelVcsManager.getInstance(project).getVcsFor(file);
  }
}
