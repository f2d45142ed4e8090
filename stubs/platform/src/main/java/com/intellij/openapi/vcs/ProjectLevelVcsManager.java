// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.vcs;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.LinkedHashMap;
import java.util.Map;

/** Which VCS serves which directory; the stand-in host holds the mappings added to it. */
public class ProjectLevelVcsManager {
  private final Map<VirtualFile, AbstractVcs> myMappings = new LinkedHashMap<>();

  public ProjectLevelVcsManager(Project project) {
  }

  public static ProjectLevelVcsManager getInstance(Project project) {
    return project.getService(ProjectLevelVcsManager.class);
  }

  public void setDirectoryMapping(VirtualFile root, AbstractVcs vcs) {
    myMappings.put(root, vcs);
  }

  public boolean hasActiveVcss() {
    return !myMappings.isEmpty();
  }

  public AbstractVcs[] getAllActiveVcss() {
    return myMappings.values().stream().distinct().toArray(AbstractVcs[]::new);
  }

  /** The VCS of the nearest mapped directory containing the file. */
  public AbstractVcs getVcsFor(VirtualFile file) {
    for (VirtualFile f = file; f != null; f = f.getParent()) {
      AbstractVcs vcs = myMappings.get(f);
      if (vcs != null) return vcs;
    }
    return null;
  }
}
