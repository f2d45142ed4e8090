/*
 * Narrows a base search scope so that files inside node_modules count only when their package is a
 * dependency in a package.json above the context file. Both the dependency set and the set of
 * packages shadowed by `@types/` typings are computed once, in the constructor. contains first
 * applies the base scope and then sorts files into project files and package files. Each group has
 * an overridable acceptance check.
 */
package com.intellij.lang.ecmascript6.psi.impl;

import com.intellij.javascript.nodejs.PackageJsonData;
import com.intellij.javascript.nodejs.packageJson.PackageJsonFileManager;
import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil;
import com.intellij.lang.javascript.modules.NodeModuleUtil;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.search.DelegatingGlobalSearchScope;
import com.intellij.psi.search.GlobalSearchScope;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSNodeModulesHandlerScope extends DelegatingGlobalSearchScope {

  @NotNull private final Project myProject;
  /**
   * Dependency names gathered from every package.json whose directory strictly encloses the
   * context file.
   */
  @NotNull private final Set<String> myModules;
  @NotNull private final Set<String> myExcludedPackages;
  @Nullable protected final JSFile.ModuleStatus myStatus;

  public JSNodeModulesHandlerScope(@NotNull Project project,
                                   @NotNull VirtualFile contextFile,
                                   @NotNull GlobalSearchScope baseScope,
                                   @Nullable JSFile.ModuleStatus status) {
    super(baseScope);
    myProject = project;
    myModules = getAcceptableModules(project, contextFile);
    myExcludedPackages = getExcludedModules(myModules);
    myStatus = status;
  }

  @Override
  public final boolean contains(@NotNull VirtualFile file) {
    // The base scope is checked first, so this scope can only remove files from it, never add
    // them.
    if (!super.contains(file)) return false;
    NodeModuleUtil.NodeModuleStructure structure = NodeModuleUtil.getNodeModuleStructure(myProject, file);
    // A null structure means the file is not inside a node module package, so it is handled as a
    // project file.
    return structure == null ? isAcceptableProjectFile(file) : isAcceptableNodeModulesFile(file, structure);
  }

  protected boolean isAcceptableProjectFile(@NotNull VirtualFile toCheck) {
    // Accepts every project file; subclasses can override this to narrow it.
    return true;
  }

  protected boolean isAcceptableNodeModulesFile(@NotNull VirtualFile toCheck, @NotNull NodeModuleUtil.NodeModuleStructure structure) {
    String packageName = structure.getPackageName();
    if (myStatus == JSFile.ModuleStatus.ES6 && TypeScriptUtil.isDefinitionFile(toCheck)) {
      // Inside ES6 modules, a definition file from an `@types` package still needs that package or
      // its original package listed as a dependency.
      if (structure.isFromTypes() && !myModules.contains(packageName) && !myModules.contains(structure.getOriginalPackageName())) {
        return false;
      }
      // Other ES6 definition files are accepted even when not listed, unless typings shadow their
      // package.
      return !myExcludedPackages.contains(packageName);
    }
    // Everything else must be a listed dependency that typings do not shadow.
    return myModules.contains(packageName) && !myExcludedPackages.contains(packageName);
  }

  // packages that also have an "@types/" dependency are excluded in favour of their typings
  private static Set<String> getExcludedModules(@NotNull Set<String> moduleNames) {
    Set<String> toRemove = new HashSet<>();
    for (String name : moduleNames) {
      if (name.startsWith("@types/")) {
        // For a dependency `@types/x`, the text after the prefix goes through
        // convertScopedTypesName, and the result is marked for exclusion.
        String realName = ES6CreateImportUtil.convertScopedTypesName(name.substring("@types/".length()));
        toRemove.add(realName);
      }
    }
    return toRemove;
  }

  @NotNull
  public static Set<String> getAcceptableModules(@NotNull Project project, @NotNull VirtualFile contextFile) {
    PackageJsonFileManager manager = PackageJsonFileManager.getInstance(project);
    Set<VirtualFile> files = manager.getValidPackageJsonFiles();
    // With no valid package.json files the set is empty, so only unshadowed ES6 definition files
    // outside `@types` remain acceptable in node_modules.
    if (files.isEmpty()) return Collections.emptySet();

    Set<String> moduleNames = new HashSet<>();
    for (VirtualFile file : files) {
      VirtualFile directory = file.getParent();
      // The ancestor check is strict. Nested package.json files above the context file all
      // contribute, and their dependencies are merged.
      if (VfsUtilCore.isAncestor(directory, contextFile, true)) {
        PackageJsonData data = PackageJsonData.getOrCreate(file);
        moduleNames.addAll(data.getAllDependencies());
      }
    }
    return moduleNames;
  }
}
