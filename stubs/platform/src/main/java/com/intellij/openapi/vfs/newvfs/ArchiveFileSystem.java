// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.vfs.newvfs;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileSystem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** File system of the entries inside archives (jar, zip); the root of an archive is its top-most entry. */
public abstract class ArchiveFileSystem extends VirtualFileSystem {
  /** The archive root that holds {@code entry}, or null if the entry is not of this file system. */
  public @Nullable VirtualFile getRootByEntry(@NotNull VirtualFile entry) {
    if (entry.getFileSystem() != this) return null;
    VirtualFile root = entry;
    while (root.getParent() != null) root = root.getParent();
    return root;
  }
}
