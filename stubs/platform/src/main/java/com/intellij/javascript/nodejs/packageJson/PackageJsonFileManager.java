// Stand-in of the host's API, written from this project's callers.
package com.intellij.javascript.nodejs.packageJson;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.SimpleModificationTracker;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** The package.json files of a project, as the file listeners report them; its count changes with each report. */
@Service(Service.Level.PROJECT)
public final class PackageJsonFileManager extends SimpleModificationTracker {
  private final Set<VirtualFile> myFiles = ConcurrentHashMap.newKeySet();

  public static PackageJsonFileManager getInstance(Project project) {
    return project.getService(PackageJsonFileManager.class);
  }

  /** The known files that are still valid. */
  public Set<VirtualFile> getValidPackageJsonFiles() {
    Set<VirtualFile> result = new java.util.LinkedHashSet<>();
    for (VirtualFile file : myFiles) {
      if (file.isValid()) result.add(file);
    }
    return result;
  }

  public void onPackageJsonAdded(VirtualFile packageJson, boolean hasNodeModulesLibraries) {
    if (myFiles.add(packageJson)) incModificationCount();
  }

  public void onPackageJsonRemoved(VirtualFile packageJson) {
    if (myFiles.remove(packageJson)) incModificationCount();
  }

  public void onPackageJsonContentChanged(VirtualFile packageJson) {
    incModificationCount();
  }

  /** The project's roots changed: files that are gone are forgotten. */
  public void rootsChanged() {
    if (myFiles.removeIf(file -> !file.isValid())) incModificationCount();
  }
}
