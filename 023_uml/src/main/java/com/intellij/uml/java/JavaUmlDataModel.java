/*
 * Keeps the nodes of a Java diagram in insertion order, keyed by their PSI element, and rebuilds
 * the edge list on refresh. addElement and removeNode change the node map, and refreshDataModel
 * then recomputes edges from the relationship manager for every ordered pair of nodes, plus
 * analyzer dependencies while dependencies are shown. Every method touching the node map or edge
 * list is synchronized on the model, and the getters return copies so callers can iterate without
 * holding the lock. The modification tracker is the PSI manager's.
 */
package com.intellij.uml.java;

import com.intellij.diagram.DiagramDataModel;
import com.intellij.diagram.DiagramEdge;
import com.intellij.diagram.DiagramNode;
import com.intellij.diagram.DiagramRelationshipInfo;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiManager;
import com.intellij.uml.java.dependency.RelationshipAnalysisSimpleResult;
import com.intellij.uml.java.dependency.UastClassDependencyAnalyzer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The classes and packages of a Java class diagram, with inheritance edges between them and, while
 * dependencies are shown, the dependency edges the analyzer finds.
 */
final class JavaUmlDataModel extends DiagramDataModel<PsiElement> {
  private final Map<PsiElement, JavaUmlNode> myNodes = new LinkedHashMap<>();
  private final List<DiagramEdge<PsiElement>> myEdges = new ArrayList<>();

  JavaUmlDataModel(@NotNull Project project, @NotNull JavaUmlProvider provider) {
    super(project, provider);
  }

  @Override
  public synchronized @NotNull Collection<? extends DiagramNode<PsiElement>> getNodes() {
    return new ArrayList<>(myNodes.values());
  }

  @Override
  public synchronized @NotNull Collection<? extends DiagramEdge<PsiElement>> getEdges() {
    return new ArrayList<>(myEdges);
  }

  @Override
  public @NotNull String getNodeName(@NotNull DiagramNode<PsiElement> node) {
    String title = getProvider().getElementManager().getElementTitle(node.getIdentifyingElement());
    return title == null ? "" : title;
  }

  @Override
  public synchronized @Nullable DiagramNode<PsiElement> addElement(@Nullable PsiElement element) {
    // Elements the element manager rejects give null and leave the model as it was; the count is
    // raised even when the element is already present, in which case its existing node is
    // returned.
    if (!getProvider().getElementManager().isAcceptableAsNode(element)) return null;
    incModificationCount();
    return myNodes.computeIfAbsent(element, e -> new JavaUmlNode(e, getProvider()));
  }

  @Override
  public synchronized void removeNode(@NotNull DiagramNode<PsiElement> node) {
    myNodes.remove(node.getIdentifyingElement());
    // Edges touching the node are dropped at once, so none points to a removed node before the
    // next refresh.
    myEdges.removeIf(edge -> edge.getSource().equals(node) || edge.getTarget().equals(node));
    super.removeNode(node);
  }

  /** Inheritance edges between shown elements, then dependency edges while dependencies are shown. */
  @Override
  public synchronized void refreshDataModel() {
    myEdges.clear();
    for (JavaUmlNode source : myNodes.values()) {
      // Every ordered pair is checked, a node with itself included, so n nodes cost n*n lookups;
      // e.g. 3 nodes give 9 getDependencyInfo calls.
      for (JavaUmlNode target : myNodes.values()) {
        DiagramRelationshipInfo info = getProvider().getRelationshipManager().getDependencyInfo(source.getIdentifyingElement(), target.getIdentifyingElement());
        if (info != null) myEdges.add(new JavaUmlEdge(source, target, info));
      }
      if (isShowDependencies() && source.getIdentifyingElement() instanceof PsiClass) {
        // A new analyzer runs for each source class, and dependency targets not on the diagram are
        // skipped.
        for (RelationshipAnalysisSimpleResult<PsiClass> result : new UastClassDependencyAnalyzer().compute((PsiClass)source.getIdentifyingElement())) {
          JavaUmlNode target = myNodes.get(result.getTarget());
          if (target == null) continue;
          JavaUmlEdge edge = new JavaUmlEdge(source, target, result.getRelationshipInfo());
          if (result.getNavigatableElement() != null) edge.addNavigationElement(result.getNavigatableElement());
          myEdges.add(edge);
        }
      }
    }
    incModificationCount();
  }

  @Override
  public @NotNull ModificationTracker getModificationTracker() {
    return PsiManager.getInstance(getProject()).getModificationTracker();
  }

  @Override
  public void dispose() {
  }
}
