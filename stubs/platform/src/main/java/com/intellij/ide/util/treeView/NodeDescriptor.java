// Stand-in of the host's API, written from this project's callers.
package com.intellij.ide.util.treeView;

import com.intellij.openapi.project.Project;

/** What a node of a tree shows: an element, under the descriptor of its parent node. */
public abstract class NodeDescriptor<E> {
  protected final Project myProject;
  private final NodeDescriptor<?> myParentDescriptor;

  protected NodeDescriptor(Project project, NodeDescriptor<?> parentDescriptor) {
    myProject = project;
    myParentDescriptor = parentDescriptor;
  }

  public abstract E getElement();

  public NodeDescriptor<?> getParentDescriptor() {
    return myParentDescriptor;
  }

  public Project getProject() {
    return myProject;
  }
}
