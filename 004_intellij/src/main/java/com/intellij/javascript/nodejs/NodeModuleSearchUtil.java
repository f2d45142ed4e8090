package com.intellij.javascript.nodejs;

import com.intellij.lang.javascript.modules.NodeModuleUtil;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Finds modules the way Node.js does: in the node_modules folder of a folder, then in those of its parents. */
public final class NodeModuleSearchUtil {
  private NodeModuleSearchUtil() {
  }

  /** The module of that name seen from the folder: in its own node_modules, or in the nearest parent's that has it. */
  public static @Nullable ResolvedModuleInfo resolveModuleFromNodeModulesDir(@NotNull VirtualFile dir,
                                                                             @NotNull String moduleName,
                                                                             @NotNull NodeModuleDirectorySearchProcessor processor) {
    // Walks up to the file-system root. The nearest hit wins.
    for (VirtualFile current = dir; current != null; current = current.getParent()) {
      // Folders named node_modules are skipped, so no node_modules/node_modules is searched. From
      // a/node_modules/b, b's own node_modules is tried first, then a's.
      if (NodeModuleUtil.NODE_MODULES.equals(current.getName())) continue;
      VirtualFile nodeModules = NodeModuleUtil.findChildNodeModulesDir(current);
      // Folders that have no node_modules are passed over.
      ResolvedModuleInfo info = nodeModules == null ? null : processor.resolveModule(nodeModules, moduleName);
      if (info != null) return info;
    }
    return null;
  }

  /** The nearest node_modules folder above this one (for a/node_modules/b/node_modules, a/node_modules), or null. */
  public static @Nullable VirtualFile findAncestorNodeModulesDir(@NotNull VirtualFile nodeModulesDir) {
    // Starts at the parent, so the given folder itself never counts.
    for (VirtualFile current = nodeModulesDir.getParent(); current != null; current = current.getParent()) {
      // A file named node_modules is passed over.
      if (NodeModuleUtil.NODE_MODULES.equals(current.getName()) && current.isDirectory()) return current;
    }
    return null;
  }
}
