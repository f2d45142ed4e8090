// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The source roots and module dependencies of a module; the stand-in host keeps what is set. */
public final class ModuleRootManager {
  private static final Map<Module, ModuleRootManager> INSTANCES = new ConcurrentHashMap<>();

  private final List<VirtualFile> mySourceRoots = new ArrayList<>();
  private final List<Module> myDependencies = new ArrayList<>();

  public static ModuleRootManager getInstance(Module module) {
    return INSTANCES.computeIfAbsent(module, m -> new ModuleRootManager());
  }

  public VirtualFile[] getSourceRoots(boolean includingTests) {
    // includingTests is ignored; the host leaves test roots out when it is false.
    return mySourceRoots.toArray(VirtualFile.EMPTY_ARRAY);
  }

  public void addSourceRoot(VirtualFile root) {
    mySourceRoots.add(root);
  }

  public Module[] getDependencies() {
    return myDependencies.toArray(new Module[0]);
  }

  public void addDependency(Module module) {
    myDependencies.add(module);
  }

  /** The excluded folders; the stand-in's modules exclude nothing. */
  public VirtualFile[] getExcludeRoots() {
    return VirtualFile.EMPTY_ARRAY;
  }

  private final List<com.intellij.openapi.roots.libraries.Library> myModuleLibraries = new java.util.concurrent.CopyOnWriteArrayList<>();

  public com.intellij.openapi.roots.libraries.LibraryTable getModuleLibraryTable() {
    return com.intellij.openapi.roots.libraries.LibraryTable.of(myModuleLibraries);
  }

  public ModifiableRootModel getModifiableModel() {
    return new ModifiableRootModel(myModuleLibraries);
  }
}
