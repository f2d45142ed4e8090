/*
 * Builds the subtype tree of a JavaScript class lazily: the hierarchy framework calls
 * buildChildren for each node it expands. Candidates come from the super-class stub index, looked
 * up by the class's short and qualified names. A candidate is kept only if its super classes or
 * implemented interfaces contain the class itself, so a name match alone is not enough.
 */
package com.intellij.lang.javascript.hierarchy.type.jsclass;

import com.intellij.ide.hierarchy.HierarchyNodeDescriptor;
import com.intellij.ide.hierarchy.HierarchyTreeStructure;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.stubs.JSSuperClassIndex;
import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.stubs.StubIndex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The sub types of a class: under each class, the classes of the project that extend it or implement it, found by the
 * name written in their extends and implements lists and kept when that name resolves to the class.
 */
public class JSSubtypesHierarchyTreeStructure extends HierarchyTreeStructure {
  /**
   * The public constructor makes the class the base node; the protected one lets subclasses supply
   * their own base descriptor.
   */
  public JSSubtypesHierarchyTreeStructure(@NotNull Project project, @NotNull JSClass jsClass) {
    this(project, new JSTypeHierarchyNodeDescriptor(project, null, jsClass, true));
  }

  protected JSSubtypesHierarchyTreeStructure(@NotNull Project project, @NotNull HierarchyNodeDescriptor baseDescriptor) {
    super(project, baseDescriptor);
  }

  @Override
  protected Object[] buildChildren(@NotNull HierarchyNodeDescriptor descriptor) {
    JSClass jsClass = ((JSTypeHierarchyNodeDescriptor)descriptor).getJsClass();
    List<JSTypeHierarchyNodeDescriptor> children = new ArrayList<>();
    List<String> names = new ArrayList<>();
    if (jsClass.getName() != null) names.add(jsClass.getName());
    // The qualified name is added only when it differs, e.g. Foo in package a.b gives the keys Foo
    // and a.b.Foo, while a class whose two names match gives one key.
    if (jsClass.getQualifiedName() != null && !names.contains(jsClass.getQualifiedName())) names.add(jsClass.getQualifiedName());
    for (String name : names) {
      for (JSClass candidate : StubIndex.getElements(JSSuperClassIndex.KEY, name, myProject, GlobalSearchScope.allScope(myProject), JSClass.class)) {
        boolean isSubtype = Arrays.asList(candidate.getSuperClasses()).contains(jsClass)
                            || Arrays.asList(candidate.getImplementedInterfaces()).contains(jsClass);
        // A class found under both keys would otherwise show twice; the identity check keeps only
        // the first one found.
        if (isSubtype && children.stream().noneMatch(child -> child.getJsClass() == candidate)) {
          children.add(new JSTypeHierarchyNodeDescriptor(myProject, descriptor, candidate, false));
        }
      }
    }
    return children.toArray();
  }
}
