// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.vcs;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.LinkedHashMap;
import java.util.Map;

/** Which VCS serves which directory; the stand-in host holds the mappings added to it. */
public class ProjectLevelVcsManager {
  private final Map<VirtualFile, AbstractVcs> myMappings = new LinkedHashMap<>();
  private java.util.List<VcsDirectoryMapping> myPathMappings = new java.util.ArrayList<>();

  public ProjectLevelVcsManager(Project project) {
  }

  public static ProjectLevelVcsManager getInstance(Project project) {
    return project.getService(ProjectLevelVcsManager.class);
  }

  /** The directories mapped by path, each with the name of its VCS, as set by {@link #setDirectoryMappings}. */
  public java.util.List<VcsDirectoryMapping> getDirectoryMappings() {
    return new java.util.ArrayList<>(myPathMappings);
  }

  public void setDirectoryMappings(java.util.List<VcsDirectoryMapping> mappings) {
    myPathMappings = new java.util.ArrayList<>(mappings);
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
