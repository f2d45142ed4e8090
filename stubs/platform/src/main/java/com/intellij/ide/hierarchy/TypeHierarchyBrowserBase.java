// Stand-in of the host's API, written from this project's callers.
package com.intellij.ide.hierarchy;

import com.intellij.ide.util.treeView.NodeDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

import javax.swing.JPanel;
import javax.swing.JTree;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The window of a type hierarchy: three trees of the class (its super types, its sub types, and the whole hierarchy
 * through it). The stand-in host has no window; it keeps the trees and builds their structures.
 */
public abstract class TypeHierarchyBrowserBase {
  private static final String TYPE_HIERARCHY_TYPE = "Class";
  private static final String SUBTYPES_HIERARCHY_TYPE = "Subtypes";
  private static final String SUPERTYPES_HIERARCHY_TYPE = "Supertypes";

  protected final Project myProject;
  private final PsiElement myElement;
  private final Map<String, JTree> myTrees = new LinkedHashMap<>();

  protected TypeHierarchyBrowserBase(Project project, PsiElement element) {
    myProject = project;
    myElement = element;
    createTrees(myTrees);
  }

  protected abstract boolean isInterface(PsiElement psiElement);

  protected abstract void createTrees(Map<String, JTree> type2TreeMap);

  protected abstract JPanel createLegendPanel();

  protected abstract PsiElement getElementFromDescriptor(HierarchyNodeDescriptor descriptor);

  protected abstract boolean isApplicableElement(PsiElement element);

  protected abstract Comparator<NodeDescriptor<?>> getComparator();

  protected abstract HierarchyTreeStructure createHierarchyTreeStructure(String typeName, PsiElement psiElement);

  /** Makes a tree for each kind of hierarchy; the popup menu of the action group is the host window's. */
  protected void createTreeAndSetupCommonActions(Map<String, JTree> trees, String groupId) {
    for (String type : new String[]{TYPE_HIERARCHY_TYPE, SUBTYPES_HIERARCHY_TYPE, SUPERTYPES_HIERARCHY_TYPE}) trees.put(type, new JTree());
  }

  public static String getTypeHierarchyType() {
    return TYPE_HIERARCHY_TYPE;
  }

  public static String getSubtypesHierarchyType() {
    return SUBTYPES_HIERARCHY_TYPE;
  }

  public static String getSupertypesHierarchyType() {
    return SUPERTYPES_HIERARCHY_TYPE;
  }

  /** The kinds of hierarchy the browser has trees of. */
  public java.util.Set<String> getHierarchyTypes() {
    return myTrees.keySet();
  }

  /** The structure of the hierarchy of the kind for the browser's element, when the element is one it shows. */
  public HierarchyTreeStructure getHierarchyTreeStructure(String typeName) {
    return isApplicableElement(myElement) ? createHierarchyTreeStructure(typeName, myElement) : null;
  }
}
