/*
 * Wraps a JavaScript class as a hierarchy tree node; getJsClass casts the stored PSI element back
 * to a class, and toString gives the label.
 */
package com.intellij.lang.javascript.hierarchy.type.jsclass;

import com.intellij.ide.hierarchy.HierarchyNodeDescriptor;
import com.intellij.ide.util.treeView.NodeDescriptor;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

/** A node of a JavaScript type hierarchy: a class, shown by its qualified name. */
public class JSTypeHierarchyNodeDescriptor extends HierarchyNodeDescriptor {
  public JSTypeHierarchyNodeDescriptor(@NotNull Project project, NodeDescriptor<?> parentDescriptor, @NotNull JSClass jsClass, boolean isBase) {
    super(project, parentDescriptor, jsClass, isBase);
  }

  public JSClass getJsClass() {
    return (JSClass)getPsiElement();
  }

  @Override
  public String toString() {
    String name = getJsClass().getQualifiedName();
    // Falls back to the short name; String.valueOf turns a missing name into the text "null"
    // instead of throwing.
    return name != null ? name : String.valueOf(getJsClass().getName());
  }
}
