/*
 * Builds the combined view. The constructor walks the first super class of each class upward,
 * stores that chain top-down as descriptors and makes its top the root. buildChildren answers each
 * chain node with the next link, or with the base class at the bottom, and passes every other node
 * to the subtype search.
 */
package com.intellij.lang.javascript.hierarchy.type.jsclass;

import com.intellij.ide.hierarchy.HierarchyNodeDescriptor;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The whole hierarchy through a class: the chain of classes it extends, from the topmost one down, each the only child
 * of the one before, then the class, whose children are its sub types.
 */
public class JSTypeHierarchyTreeStructure extends JSSubtypesHierarchyTreeStructure {
  private final List<JSTypeHierarchyNodeDescriptor> myChain = new ArrayList<>();

  public JSTypeHierarchyTreeStructure(@NotNull Project project, @NotNull JSClass jsClass) {
    super(project, new JSTypeHierarchyNodeDescriptor(project, null, jsClass, true));
    List<JSClass> supers = new ArrayList<>();
    Set<JSClass> visited = new HashSet<>();
    visited.add(jsClass);
    // Only the first super class is followed, and the visited set stops at a cycle: A extends B
    // extends A gives the chain [B].
    for (JSClass current = jsClass; current.getSuperClasses().length > 0 && visited.add(current.getSuperClasses()[0]); ) {
      current = current.getSuperClasses()[0];
      supers.add(current);
    }
    Collections.reverse(supers);
    JSTypeHierarchyNodeDescriptor parent = null;
    for (JSClass superClass : supers) {
      parent = new JSTypeHierarchyNodeDescriptor(project, parent, superClass, false);
      myChain.add(parent);
    }
    // The base descriptor is made again so that its parent is the last chain node; the one the
    // super constructor made has no parent.
    myBaseDescriptor = new JSTypeHierarchyNodeDescriptor(project, parent, jsClass, true);
    setRoot(myChain.isEmpty() ? myBaseDescriptor : myChain.get(0));
  }

  @Override
  protected Object[] buildChildren(@NotNull HierarchyNodeDescriptor descriptor) {
    int index = myChain.indexOf(descriptor);
    // With the chain [C, B], root C gets B as its child and B gets the base class.
    if (index >= 0) return new Object[]{index + 1 < myChain.size() ? myChain.get(index + 1) : myBaseDescriptor};
    return super.buildChildren(descriptor);
  }
}
