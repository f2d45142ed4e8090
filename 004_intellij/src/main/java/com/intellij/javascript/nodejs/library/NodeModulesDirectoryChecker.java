package com.intellij.javascript.nodejs.library;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

/**
 * Tells a node_modules folder of installed packages from one that holds the application's own code under that name:
 * the latter has folders, none of them a package (with a package.json, or a scope folder of packages).
 */
public final class NodeModulesDirectoryChecker {
  public boolean isForApplicationSourceCode(@NotNull VirtualFile nodeModulesDir) {
    // An empty node_modules, or one holding only files and dot-folders, is not taken as
    // application code.
    boolean hasFolders = false;
    for (VirtualFile child : nodeModulesDir.getChildren()) {
      if (!child.isDirectory() || child.getName().startsWith(".")) continue;
      hasFolders = true;
      if (isPackage(child)) return false;
      // A scope folder means installed packages as soon as any folder under it has a package.json.
      if (child.getName().startsWith("@")) {
        for (VirtualFile scoped : child.getChildren()) {
          if (scoped.isDirectory() && isPackage(scoped)) return false;
        }
      }
    }
    return hasFolders;
  }

  private static boolean isPackage(@NotNull VirtualFile dir) {
    VirtualFile packageJson = dir.findChild("package.json");
    // A folder named package.json does not make a package.
    return packageJson != null && !packageJson.isDirectory();
  }
}
