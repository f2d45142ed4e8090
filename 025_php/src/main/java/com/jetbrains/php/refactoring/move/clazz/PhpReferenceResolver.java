package com.jetbrains.php.refactoring.move.clazz;

import com.intellij.openapi.project.Project;
import com.jetbrains.php.refactoring.importReferences.PhpClassReferenceResolver;

/** Keeps the class references of a class that moves to another namespace, to import them where it goes. */
public class PhpReferenceResolver extends PhpClassReferenceResolver {
  /**
   * The project the resolver was made for, given back by getProject.
   */
  private final Project myProject;

  public PhpReferenceResolver(Project project) {
    myProject = project;
  }

  public Project getProject() {
    return myProject;
  }
}
