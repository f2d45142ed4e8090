// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi.impl.java.stubs.index;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiJavaModule;
import com.intellij.psi.search.GlobalSearchScope;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The module declarations of a project by name; the stand-in host indexes the declarations added to it. */
public final class JavaModuleNameIndex {
  private static final JavaModuleNameIndex INSTANCE = new JavaModuleNameIndex();
  private final Map<Project, List<PsiJavaModule>> myModules = new ConcurrentHashMap<>();

  public static JavaModuleNameIndex getInstance() {
    return INSTANCE;
  }

  public void add(Project project, PsiJavaModule module) {
    myModules.computeIfAbsent(project, p -> new ArrayList<>()).add(module);
  }

  public Collection<String> getAllKeys(Project project) {
    List<String> keys = new ArrayList<>();
    for (PsiJavaModule module : myModules.getOrDefault(project, List.of())) if (!keys.contains(module.getName())) keys.add(module.getName());
    return keys;
  }

  /**
   * The scope is ignored here, while the host's index gives only the modules inside it.
   */
  public Collection<PsiJavaModule> get(String name, Project project, GlobalSearchScope scope) {
    List<PsiJavaModule> result = new ArrayList<>();
    for (PsiJavaModule module : myModules.getOrDefault(project, List.of())) if (name.equals(module.getName())) result.add(module);
    return result;
  }
}
