// Stand-in of the host's API, written from this project's callers.
package com.intellij.javascript.nodejs.packageJson.notification;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.vfs.VirtualFile;

/**
 * Offers "npm install" when a package.json of the project changes. The offer is a notification of the host's UI,
 * which the stand-in does not show.
 */
@Service(Service.Level.PROJECT)
public final class PackageJsonUpdateNotifier {
  public static PackageJsonUpdateNotifier getInstance(Project project) {
    return project.getService(PackageJsonUpdateNotifier.class);
  }

  public void onPackageJsonUpdated(VirtualFile packageJson, ProjectFileIndex fileIndex) {
  }
}
