/*
 * Builds one NodeModulesLibraryDirectory per given node_modules folder when constructed, then
 * answers lookups over that fixed list. Each library is named after the package.json beside the
 * folder, or after the parent folder, and carries the manager checker's verdict. Lookups go by
 * folder equality or by nearest enclosing folder.
 */
package com.intellij.javascript.nodejs.library;

import com.intellij.javascript.nodejs.PackageJsonData;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The node_modules libraries at one moment: one library per handled node_modules folder, named after the package whose
 * package.json is beside it (else after its parent folder), as in "my-app/node_modules".
 */
public final class NodeModulesLibrariesSnapshot {
  private final List<NodeModulesLibraryDirectory> myLibraryDirs = new ArrayList<>();

  public NodeModulesLibrariesSnapshot(@NotNull NodeModulesDirectoryManager manager,
                                      @NotNull Collection<VirtualFile> nodeModulesDirs,
                                      @NotNull Collection<VirtualFile> packageJsonFiles) {
    for (VirtualFile dir : nodeModulesDirs) {
      VirtualFile parent = dir.getParent();
      // Deleted folders, and folders with no parent, get no library.
      if (!dir.isValid() || parent == null) continue;
      String ownerName = null;
      for (VirtualFile packageJson : packageJsonFiles) {
        // Each matching package.json is parsed again. With several matches the last one wins, even
        // when its name is null.
        if (parent.equals(packageJson.getParent())) ownerName = PackageJsonData.getOrCreate(packageJson).getName();
      }
      // For example, /p/my-app/node_modules beside a package.json named "app" becomes
      // "app/node_modules"; with no such file or no name, it becomes "my-app/node_modules".
      myLibraryDirs.add(new NodeModulesLibraryDirectory(dir, (ownerName != null ? ownerName : parent.getName()) + "/node_modules",
                                                        manager.getChecker().isForApplicationSourceCode(dir)));
    }
  }

  public @NotNull List<NodeModulesLibraryDirectory> getLibraryDirs() {
    return myLibraryDirs;
  }

  public @Nullable NodeModulesLibraryDirectory findLibraryDir(@NotNull VirtualFile nodeModulesDir) {
    for (NodeModulesLibraryDirectory dir : myLibraryDirs) {
      if (dir.getNodeModulesDir().equals(nodeModulesDir)) return dir;
    }
    return null;
  }

  public @Nullable String findLibraryName(@NotNull VirtualFile nodeModulesDir) {
    NodeModulesLibraryDirectory dir = findLibraryDir(nodeModulesDir);
    return dir != null ? dir.getLibraryName() : null;
  }

  /** The library whose node_modules folder holds the file, nearest first. */
  public @Nullable NodeModulesLibraryDirectory findNodeModulesDirectoryByTopLevelDependentFile(@NotNull VirtualFile file) {
    NodeModulesLibraryDirectory found = null;
    for (NodeModulesLibraryDirectory dir : myLibraryDirs) {
      if (VfsUtilCore.isAncestor(dir.getNodeModulesDir(), file, true) &&
          (found == null || VfsUtilCore.isAncestor(found.getNodeModulesDir(), dir.getNodeModulesDir(), true))) {
        found = dir;
      }
    }
    return found;
  }

  /** A package's package.json changed: the roots of the library that holds it are computed again. */
  public void onPackageJsonFileChanged(@NotNull VirtualFile packageJson) {
    NodeModulesLibraryDirectory dir = findNodeModulesDirectoryByTopLevelDependentFile(packageJson);
    // A file under no node_modules folder changes nothing; the roots are rebuilt on the next
    // getLibrary call.
    if (dir != null) dir.invalidateRoots();
  }
}
