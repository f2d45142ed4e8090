package com.intellij.javascript.nodejs.library;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

/** A node_modules folder made into a JavaScript library: its name, and its roots, the installed packages' folders. */
public final class NodeModulesLibraryDirectory {
  private final VirtualFile myNodeModulesDir;
  private final String myLibraryName;
  private final boolean myForApplicationSourceCode;
  /**
   * Volatile so a reader sees either null (not computed) or a finished list. Two threads may both
   * compute; each publishes an equal, unmodifiable list and the last write wins.
   */
  private volatile List<VirtualFile> myRoots;

  NodeModulesLibraryDirectory(@NotNull VirtualFile nodeModulesDir, @NotNull String libraryName, boolean forApplicationSourceCode) {
    myNodeModulesDir = nodeModulesDir;
    myLibraryName = libraryName;
    myForApplicationSourceCode = forApplicationSourceCode;
  }

  public @NotNull VirtualFile getNodeModulesDir() {
    return myNodeModulesDir;
  }

  public @NotNull String getLibraryName() {
    return myLibraryName;
  }

  public boolean isForApplicationSourceCode() {
    return myForApplicationSourceCode;
  }

  /** The library's roots: the package folders (those in scope folders too), computed once until invalidated. */
  public @NotNull List<VirtualFile> getLibrary() {
    List<VirtualFile> roots = myRoots;
    if (roots == null) {
      roots = new ArrayList<>();
      for (VirtualFile child : myNodeModulesDir.getChildren()) {
        // Files and entries whose name starts with a dot are not packages and give no root.
        if (!child.isDirectory() || child.getName().startsWith(".")) continue;
        // A scope folder such as "@types" holds packages itself: its subfolders become roots, not
        // the scope folder.
        if (child.getName().startsWith("@")) {
          for (VirtualFile scoped : child.getChildren()) {
            if (scoped.isDirectory()) roots.add(scoped);
          }
        }
        else {
          roots.add(child);
        }
      }
      // List.copyOf makes the cached list unmodifiable, so callers sharing it cannot change it.
      myRoots = roots = List.copyOf(roots);
    }
    return roots;
  }

  /** Drops the computed roots: a package was added or removed. */
  public void invalidateRoots() {
    myRoots = null;
  }
}
