/*
 * Adapts the IDE's generic type-hierarchy browser to JavaScript classes, so that only JSClass
 * elements are accepted, deletable or given a qualified name. The base class asks for one tree
 * structure per hierarchy kind, and createHierarchyTreeStructure maps the supertypes, subtypes and
 * full-hierarchy kinds to JS tree structures rooted at the given class. Nodes map back to classes
 * through JSTypeHierarchyNodeDescriptor, and sibling order comes from the project comparator in
 * JSHierarchyUtils.
 */
package com.intellij.lang.javascript.hierarchy.type.jsclass;

import com.intellij.ide.hierarchy.HierarchyNodeDescriptor;
import com.intellij.ide.hierarchy.HierarchyTreeStructure;
import com.intellij.ide.hierarchy.TypeHierarchyBrowserBase;
import com.intellij.ide.util.treeView.NodeDescriptor;
import com.intellij.lang.javascript.hierarchy.JSHierarchyUtils;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

import java.util.Comparator;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JTree;

import org.jetbrains.annotations.NotNull;

public class JSTypeHierarchyBrowser extends TypeHierarchyBrowserBase {
  private static final Logger LOG = Logger.getInstance(JSTypeHierarchyBrowser.class);

  public JSTypeHierarchyBrowser(final Project project, final JSClass clazz) {
    super(project, clazz);
  }

  @Override
  protected boolean isInterface(@NotNull final PsiElement psiElement) {
    return psiElement instanceof JSClass && ((JSClass)psiElement).isInterface();
  }

  @Override
  protected void createTrees(@NotNull final Map<String, JTree> type2TreeMap) {
    createTreeAndSetupCommonActions(type2TreeMap, "TypeHierarchyPopupMenu");
  }

  @Override
  protected JPanel createLegendPanel() {
    return null;
  }

  @Override
  protected PsiElement getElementFromDescriptor(@NotNull final HierarchyNodeDescriptor descriptor) {
    // Descriptors of any other kind yield null instead of failing the cast below.
    if (!(descriptor instanceof JSTypeHierarchyNodeDescriptor)) {
      return null;
    }
    return ((JSTypeHierarchyNodeDescriptor)descriptor).getJsClass();
  }

  @Override
  protected boolean isApplicableElement(@NotNull final PsiElement element) {
    return element instanceof JSClass;
  }

  @Override
  protected Comparator<NodeDescriptor<?>> getComparator() {
    return JSHierarchyUtils.getComparator(myProject);
  }

  @Override
  protected HierarchyTreeStructure createHierarchyTreeStructure(@NotNull final String typeName, @NotNull final PsiElement jsElement) {
    // Each branch casts jsElement to JSClass, which holds for elements that passed
    // isApplicableElement.
    if (getSupertypesHierarchyType().equals(typeName)) {
      return new JSSupertypesHierarchyTreeStructure(myProject, (JSClass)jsElement);
    }
    else if (getSubtypesHierarchyType().equals(typeName)) {
      return new JSSubtypesHierarchyTreeStructure(myProject, (JSClass)jsElement);
    }
    else if (getTypeHierarchyType().equals(typeName)) {
      return new JSTypeHierarchyTreeStructure(myProject, (JSClass)jsElement);
    }
    else {
      // An unrecognised kind name is logged as an error and yields null, so no structure is built
      // for it.
      LOG.error("unexpected type: " + typeName);
      return null;
    }
  }

  protected boolean canBeDeleted(final PsiElement element) {
    return element instanceof JSClass;
  }

  protected String getQualifiedName(final PsiElement element) {
    if (element instanceof JSClass) {
      return ((JSClass)element).getQualifiedName();
    }
    else {
      // Elements that are not classes get an empty name rather than null.
      return "";
    }
  }
}
