// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.vfs.newvfs;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileWithId;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/** Numbers files: a file keeps the number it was first given; a file with a number of its own keeps that. */
public abstract class ManagingFS {
  private static final ManagingFS ourInstance = new ManagingFS() { };
  private final Map<VirtualFile, Integer> myIds = new ConcurrentHashMap<>();
  private final Map<Integer, VirtualFile> myFiles = new ConcurrentHashMap<>();
  private final AtomicInteger myNextId = new AtomicInteger(1);

  public static ManagingFS getInstance() {
    return ourInstance;
  }

  public int getFileId(VirtualFile file) {
    if (file instanceof VirtualFileWithId) return ((VirtualFileWithId)file).getId();
    return myIds.computeIfAbsent(file, f -> {
      int id = myNextId.getAndIncrement();
      myFiles.put(id, f);
      return id;
    });
  }

  /** The file of the number; null for a number no file was given. */
  public VirtualFile findFileById(int id) {
    return myFiles.get(id);
  }
}
