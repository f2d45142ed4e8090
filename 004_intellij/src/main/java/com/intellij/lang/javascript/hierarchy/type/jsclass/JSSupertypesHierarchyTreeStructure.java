/*
 * Builds the supertype tree of a JavaScript class: the class is the base node, and each time a
 * node expands, buildChildren lists the super classes of its class and then its implemented
 * interfaces. Each of these becomes a non-base child node.
 */
package com.intellij.lang.javascript.hierarchy.type.jsclass;

import com.intellij.ide.hierarchy.HierarchyNodeDescriptor;
import com.intellij.ide.hierarchy.HierarchyTreeStructure;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/** The super types of a class: under each class, the classes it extends and then the interfaces it implements. */
public class JSSupertypesHierarchyTreeStructure extends HierarchyTreeStructure {
  public JSSupertypesHierarchyTreeStructure(@NotNull Project project, @NotNull JSClass jsClass) {
    super(project, new JSTypeHierarchyNodeDescriptor(project, null, jsClass, true));
  }

  @Override
  protected Object[] buildChildren(@NotNull HierarchyNodeDescriptor descriptor) {
    JSClass jsClass = ((JSTypeHierarchyNodeDescriptor)descriptor).getJsClass();
    List<JSTypeHierarchyNodeDescriptor> children = new ArrayList<>();
    // A class with no super classes and no interfaces gets an empty array and shows as a leaf.
    for (JSClass superClass : jsClass.getSuperClasses()) {
      children.add(new JSTypeHierarchyNodeDescriptor(myProject, descriptor, superClass, false));
    }
    for (JSClass implemented : jsClass.getImplementedInterfaces()) {
      children.add(new JSTypeHierarchyNodeDescriptor(myProject, descriptor, implemented, false));
    }
    return children.toArray();
  }
}
