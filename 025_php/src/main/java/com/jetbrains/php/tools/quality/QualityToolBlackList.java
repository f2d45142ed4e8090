package com.jetbrains.php.tools.quality;

import com.intellij.openapi.vfs.VirtualFile;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** The files a quality tool is not run on, by path. */
public class QualityToolBlackList {
  /**
   * A concurrent set, so runs on several threads may add and check at the same time. Files are
   * keyed by path, so two VirtualFile objects for one path count once.
   */
  private final Set<String> myFiles = ConcurrentHashMap.newKeySet();

  /** Adds the file; false when it was in the list already. */
  public boolean addFile(VirtualFile file) {
    return myFiles.add(file.getPath());
  }

  public boolean containsFile(VirtualFile file) {
    return myFiles.contains(file.getPath());
  }
}
