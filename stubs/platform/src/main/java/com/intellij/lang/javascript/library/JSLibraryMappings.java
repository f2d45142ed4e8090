// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.library;

import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Which JavaScript libraries are used in which folders of a project. */
public class JSLibraryMappings {
  private final Map<VirtualFile, List<String>> myMappings = new ConcurrentHashMap<>();

  /** Uses the library in the folder; {@code enabled} false stops using it there. */
  public void associate(VirtualFile folder, String libraryName, boolean enabled) {
    List<String> libraries = myMappings.computeIfAbsent(folder, f -> new ArrayList<>());
    synchronized (libraries) {
      libraries.remove(libraryName);
      if (enabled) libraries.add(libraryName);
    }
  }

  /** The folders that use the library. */
  public List<VirtualFile> getMappingsByLibraryName(String libraryName) {
    List<VirtualFile> result = new ArrayList<>();
    myMappings.forEach((folder, libraries) -> {
      synchronized (libraries) {
        if (libraries.contains(libraryName)) result.add(folder);
      }
    });
    return result;
  }
}
