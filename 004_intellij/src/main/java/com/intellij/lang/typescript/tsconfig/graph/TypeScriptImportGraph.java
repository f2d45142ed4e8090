// Stand-in of the host's API, written from this project's callers. It lives in this part because it is built on this
// part's TypeScriptFileExportsImpl.
package com.intellij.lang.typescript.tsconfig.graph;

import com.intellij.lang.typescript.tsconfig.TypeScriptFileExportsImpl;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.newvfs.ManagingFS;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** The files of a TypeScript program: its root files and all files they import, directly or not. */
public class TypeScriptImportGraph {
  private final TypeScriptFileExportsImpl myExports;
  private final List<VirtualFile> myRoots = new ArrayList<>();
  private Set<VirtualFile> myNodes;
  private Set<Integer> myIds;

  /** The graph of the file the exports are of. */
  public TypeScriptImportGraph(TypeScriptFileExportsImpl exports) {
    // A graph with the one file as its only root.
    this(exports, List.of(exports.getFile()));
  }

  /** The graph of the root files. */
  public TypeScriptImportGraph(TypeScriptFileExportsImpl exports, Collection<VirtualFile> roots) {
    myExports = exports;
    myRoots.addAll(roots);
  }

  /** The number the graph keys a file by. */
  public static int getFileId(VirtualFile file) {
    return ManagingFS.getInstance().getFileId(file);
  }

  public void initialize() {
    initialize(false);
  }

  /** Walks the imports, unless that was done already (or unless asked to do it again). */
  public synchronized void initialize(boolean force) {
    // Without force, a second call does nothing. With force, the walk runs again and both sets are
    // replaced.
    if (myNodes != null && !force) return;
    Set<VirtualFile> nodes = new LinkedHashSet<>();
    Deque<VirtualFile> queue = new ArrayDeque<>(myRoots);
    while (!queue.isEmpty()) {
      VirtualFile file = queue.poll();
      // add is false for a file already reached, so import cycles end and each file's imports are
      // read only once.
      if (nodes.add(file)) queue.addAll(myExports.getReferencedFiles(file));
    }
    Set<Integer> ids = new LinkedHashSet<>();
    for (VirtualFile node : nodes) ids.add(getFileId(node));
    // The sets are assigned only after both are complete. If getReferencedFiles throws, the
    // earlier sets stay in place.
    myNodes = nodes;
    myIds = ids;
  }

  public Set<VirtualFile> getNodes() {
    // The set itself is returned, not a copy.
    initialize();
    return myNodes;
  }

  public boolean containsFile(VirtualFile file) {
    return getNodes().contains(file);
  }

  public boolean containsId(int id) {
    initialize();
    return myIds.contains(id);
  }
}
