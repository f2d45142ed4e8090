// Stand-in of the host's API, written from this project's callers.
package com.intellij.ide.hierarchy;

import com.intellij.openapi.project.Project;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The nodes of a hierarchy tree: a root, and the children each node has, built on first request. */
public abstract class HierarchyTreeStructure {
  protected final Project myProject;
  protected HierarchyNodeDescriptor myBaseDescriptor;
  private HierarchyNodeDescriptor myRoot;
  private final Map<HierarchyNodeDescriptor, Object[]> myChildren = new ConcurrentHashMap<>();

  protected HierarchyTreeStructure(Project project, HierarchyNodeDescriptor baseDescriptor) {
    myProject = project;
    myBaseDescriptor = baseDescriptor;
    myRoot = baseDescriptor;
  }

  /** The descriptors of the children of the node. */
  protected abstract Object[] buildChildren(HierarchyNodeDescriptor descriptor);

  public HierarchyNodeDescriptor getBaseDescriptor() {
    return myBaseDescriptor;
  }

  public Object getRootElement() {
    return myRoot;
  }

  /** Makes a node above the base the root, for trees that show the base among its ancestors. */
  protected void setRoot(HierarchyNodeDescriptor root) {
    myRoot = root;
  }

  public Object[] getChildElements(Object element) {
    return myChildren.computeIfAbsent((HierarchyNodeDescriptor)element, this::buildChildren);
  }
}
