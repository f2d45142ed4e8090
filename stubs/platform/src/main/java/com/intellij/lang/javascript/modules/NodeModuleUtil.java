// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.modules;

import com.intellij.openapi.vfs.VirtualFile;

public final class NodeModuleUtil {
  public static final String NODE_MODULES = "node_modules";

  private NodeModuleUtil() {
  }

  /** The node_modules folder beside a package.json, or null. */
  public static VirtualFile findNodeModulesByPackageJson(VirtualFile packageJson) {
    VirtualFile parent = packageJson.getParent();
    return parent == null ? null : findChildNodeModulesDir(parent);
  }

  public static VirtualFile findChildNodeModulesDir(VirtualFile dir) {
    VirtualFile child = dir.findChild(NODE_MODULES);
    return child != null && child.isDirectory() ? child : null;
  }

  /** The name of the package whose package.json this is, when it is installed in a node_modules folder ("a" or "@s/a"); else null. */
  public static String inferNodeModulePackageName(VirtualFile packageJson) {
    VirtualFile packageDir = packageJson.getParent();
    VirtualFile parent = packageDir == null ? null : packageDir.getParent();
    if (parent == null) return null;
    if (NODE_MODULES.equals(parent.getName())) return packageDir.getName();
    VirtualFile grandParent = parent.getParent();
    if (parent.getName().startsWith("@") && grandParent != null && NODE_MODULES.equals(grandParent.getName())) {
      return parent.getName() + "/" + packageDir.getName();
    }
    return null;
  }
}
