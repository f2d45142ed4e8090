// Stand-in of the host's API, written from this project's callers.
package com.intellij.ide.hierarchy;

import com.intellij.ide.util.treeView.NodeDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

/** A node of a hierarchy tree: an element, and whether it is the one the hierarchy is of. */
public abstract class HierarchyNodeDescriptor extends NodeDescriptor<Object> {
  private final PsiElement myElement;
  private final boolean myIsBase;

  protected HierarchyNodeDescriptor(Project project, NodeDescriptor<?> parentDescriptor, PsiElement element, boolean isBase) {
    super(project, parentDescriptor);
    myElement = element;
    myIsBase = isBase;
  }

  @Override
  public Object getElement() {
    return myElement;
  }

  public PsiElement getPsiElement() {
    return myElement;
  }

  public boolean isBase() {
    return myIsBase;
  }

  @Override
  public String toString() {
    return String.valueOf(myElement);
  }
}
