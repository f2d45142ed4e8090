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

  /** Where a file in a node_modules folder is: the package folder and its name. */
  public static final class NodeModuleStructure {
    private final VirtualFile myPackageDir;
    private final String myPackageName;

    public NodeModuleStructure(VirtualFile packageDir, String packageName) {
      myPackageDir = packageDir;
      myPackageName = packageName;
    }

    public VirtualFile getPackageDir() {
      return myPackageDir;
    }

    /** The package's name: {@code a} or {@code @s/a}. */
    public String getPackageName() {
      return myPackageName;
    }

    /** Whether the package is a DefinitelyTyped one, {@code @types/a}. */
    public boolean isFromTypes() {
      return myPackageName.startsWith("@types/");
    }

    /** The package the typings are of ({@code @types/s__a} is of {@code @s/a}); the package's own name otherwise. */
    public String getOriginalPackageName() {
      if (!isFromTypes()) return myPackageName;
      String name = myPackageName.substring("@types/".length());
      int separator = name.indexOf("__");
      return separator < 0 ? name : "@" + name.substring(0, separator) + "/" + name.substring(separator + 2);
    }
  }

  /** The package the file is in, in the nearest node_modules folder above it; null for a file in none. */
  public static NodeModuleStructure getNodeModuleStructure(com.intellij.openapi.project.Project project, VirtualFile file) {
    for (VirtualFile dir = file; dir != null && dir.getParent() != null; dir = dir.getParent()) {
      VirtualFile parent = dir.getParent();
      if (NODE_MODULES.equals(parent.getName()) && !dir.getName().startsWith("@")) return new NodeModuleStructure(dir, dir.getName());
      VirtualFile grandParent = parent.getParent();
      if (parent.getName().startsWith("@") && grandParent != null && NODE_MODULES.equals(grandParent.getName())) {
        return new NodeModuleStructure(dir, parent.getName() + "/" + dir.getName());
      }
    }
    return null;
  }

  /** Whether a node_modules folder is among the file's ancestors, below the folder to stop at (when there is one). */
  public static boolean hasNodeModulesDirInPath(VirtualFile file, VirtualFile stopAt) {
    for (VirtualFile dir = file.getParent(); dir != null && !dir.equals(stopAt); dir = dir.getParent()) {
      if (NODE_MODULES.equals(dir.getName())) return true;
    }
    return false;
  }

  /** Whether the folder is a package of DefinitelyTyped typings: node_modules/@types/a. */
  public static boolean isTypesDir(VirtualFile dir) {
    VirtualFile parent = dir.getParent();
    VirtualFile grandParent = parent == null ? null : parent.getParent();
    return parent != null && "@types".equals(parent.getName()) && grandParent != null && NODE_MODULES.equals(grandParent.getName());
  }

  /** The folder of the nearest package.json above the element's file that is not in a node_modules folder. */
  public static VirtualFile getMainModuleRoot(com.intellij.psi.PsiElement element) {
    com.intellij.psi.PsiFile file = element.getContainingFile();
    VirtualFile virtualFile = file == null ? null : file.getVirtualFile();
    for (VirtualFile dir = virtualFile == null ? null : virtualFile.getParent(); dir != null; dir = dir.getParent()) {
      if (NODE_MODULES.equals(dir.getName())) continue;
      VirtualFile packageJson = dir.findChild("package.json");
      if (packageJson != null && !hasNodeModulesDirInPath(packageJson, null)) return dir;
    }
    return null;
  }
}
