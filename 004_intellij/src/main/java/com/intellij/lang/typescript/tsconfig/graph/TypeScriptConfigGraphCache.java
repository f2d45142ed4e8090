// Stand-in of the host's API, written from this project's callers. It lives in this part because it is built on this
// part's TypeScriptConfig.
package com.intellij.lang.typescript.tsconfig.graph;

import com.intellij.lang.typescript.tsconfig.TypeScriptConfig;
import com.intellij.lang.typescript.tsconfig.TypeScriptFileExportsImpl;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.List;

/** The import graphs of a project's files and configs. */
@Service(Service.Level.PROJECT)
public final class TypeScriptConfigGraphCache {
  private final Project myProject;

  public TypeScriptConfigGraphCache(Project project) {
    myProject = project;
  }

  public static TypeScriptConfigGraphCache getService(Project project) {
    return project.getService(TypeScriptConfigGraphCache.class);
  }

  /** The graph of the file and what it imports. */
  public TypeScriptImportGraph getGraph(VirtualFile file) {
    // Each call builds a new graph, which walks the imports again the first time it is used.
    return new TypeScriptImportGraph(new TypeScriptFileExportsImpl(myProject, file));
  }

  /** The graph of the files the config takes and what they import. */
  public TypeScriptImportGraph getGraph(TypeScriptConfig config) {
    List<VirtualFile> roots = new ArrayList<>();
    collectIncluded(config, config.getConfigDirectory(), roots);
    // The walk starts from the included files only. The config file keys the exports but is a node
    // only if it is itself included.
    return new TypeScriptImportGraph(new TypeScriptFileExportsImpl(myProject, config.getConfigFile()), roots);
  }

  private static void collectIncluded(TypeScriptConfig config, VirtualFile dir, List<VirtualFile> roots) {
    for (VirtualFile child : dir.getChildren()) {
      if (child.isDirectory()) {
        // node_modules folders are never walked, at any depth. Their files join the program only
        // through imports.
        if (!"node_modules".equals(child.getName())) collectIncluded(config, child, roots);
      }
      else if (config.getConfigImportResolveStructure().includesInPattern(child)) {
        roots.add(child);
      }
    }
  }

  /** Whether the config's program has the file. */
  public boolean isConfigInclude(VirtualFile file, TypeScriptConfig config) {
    // Every query builds and walks the whole program of the config anew.
    return getGraph(config).containsFile(file);
  }
}
