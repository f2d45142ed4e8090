// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.ecmascript6.resolve;

import com.intellij.lang.javascript.modules.NodeModuleUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Resolves module names as Node.js and TypeScript do: a relative name from the importing file's folder, any other name
 * in the node_modules folders above it; a file name may leave out its extension, a folder stands for its index file.
 */
public final class JSFileReferencesUtil {
  private static final String[] EXTENSIONS = {"", ".ts", ".tsx", ".d.ts", ".js", ".jsx", ".mjs"};

  private JSFileReferencesUtil() {
  }

  public static Collection<PsiElement> resolveModuleReference(PsiElement context, String moduleName) {
    PsiFile contextFile = context.getContainingFile();
    VirtualFile file = contextFile == null ? null : contextFile.getVirtualFile();
    VirtualFile directory = file == null ? null : file.getParent();
    List<PsiElement> result = new ArrayList<>();
    if (directory == null) return result;
    List<VirtualFile> found = new ArrayList<>();
    if (moduleName.startsWith("./") || moduleName.startsWith("../") || moduleName.startsWith("/")) {
      // A name starting with / is looked up from the importing file's folder here, unlike Node.js,
      // which starts from the root of the file system.
      addModule(directory.findFileByRelativePath(moduleName.startsWith("/") ? moduleName.substring(1) : moduleName), directory, moduleName, found);
    }
    else {
      for (VirtualFile dir = directory; dir != null && found.isEmpty(); dir = dir.getParent()) {
        VirtualFile nodeModules = NodeModuleUtil.findChildNodeModulesDir(dir);
        if (nodeModules != null) addModule(nodeModules.findFileByRelativePath(moduleName), nodeModules, moduleName, found);
      }
    }
    PsiManager manager = PsiManager.getInstance(context.getProject());
    for (VirtualFile moduleFile : found) {
      PsiFile psiFile = manager.findFile(moduleFile);
      if (psiFile != null) result.add(psiFile);
    }
    return result;
  }

  private static void addModule(VirtualFile exact, VirtualFile base, String moduleName, List<VirtualFile> found) {
    // A folder yields only its index file in this stub; package.json fields such as main or types,
    // which Node.js and TypeScript read first, are never looked at.
    if (exact != null && exact.isDirectory()) {
      for (String index : new String[]{"index.d.ts", "index.ts", "index.js"}) {
        VirtualFile indexFile = exact.findChild(index);
        if (indexFile != null) {
          found.add(indexFile);
          return;
        }
      }
      return;
    }
    for (String extension : EXTENSIONS) {
      VirtualFile candidate = base.findFileByRelativePath(moduleName.replaceFirst("^/", "") + extension);
      if (candidate != null && !candidate.isDirectory()) {
        found.add(candidate);
        return;
      }
    }
  }
}
