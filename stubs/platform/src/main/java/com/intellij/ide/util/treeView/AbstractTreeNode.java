// Stand-in of the host's API, written from this project's callers.
package com.intellij.ide.util.treeView;

import com.intellij.openapi.project.Project;

/** A node of a project-view tree, standing for one value (a file, a class, a module...). */
public abstract class AbstractTreeNode<T> {
  private final Project myProject;
  private final T myValue;

  protected AbstractTreeNode(Project project, T value) {
    myProject = project;
    myValue = value;
  }

  public Project getProject() {
    return myProject;
  }

  public T getValue() {
    return myValue;
  }
}
