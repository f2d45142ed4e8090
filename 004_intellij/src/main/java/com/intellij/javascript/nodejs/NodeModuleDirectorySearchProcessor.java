package com.intellij.javascript.nodejs;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Looks for a module by name in one node_modules folder. */
public interface NodeModuleDirectorySearchProcessor {
  /** The package folder of that name ("a" or "@scope/a") in the node_modules folder, when it has a package.json. */
  NodeModuleDirectorySearchProcessor PROCESSOR = (nodeModulesDir, moduleName) -> {
    VirtualFile dir = nodeModulesDir;
    // A scoped name walks two levels: "@s/a" goes to @s, then to a.
    for (String part : moduleName.split("/")) {
      // Once a part is missing, the rest stay null.
      dir = dir == null ? null : dir.findChild(part);
    }
    // A folder without a package.json is not taken as the module.
    return dir != null && dir.isDirectory() && dir.findChild("package.json") != null ? new ResolvedModuleInfo(dir) : null;
  };

  @Nullable ResolvedModuleInfo resolveModule(@NotNull VirtualFile nodeModulesDir, @NotNull String moduleName);
}
