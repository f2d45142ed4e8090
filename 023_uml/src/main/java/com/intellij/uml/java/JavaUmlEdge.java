/*
 * A diagram edge between two Java nodes that remembers the source elements an edge should navigate
 * to, such as the reference that creates the relation. Elements passed to the constructor, or
 * added later, are stored as smart pointers and resolved again each time navigation elements are
 * requested.
 */
package com.intellij.uml.java;

import com.intellij.diagram.DiagramEdgeBase;
import com.intellij.diagram.DiagramNode;
import com.intellij.diagram.DiagramRelationshipInfo;
import com.intellij.psi.NavigatablePsiElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.SmartPointerManager;
import com.intellij.psi.SmartPsiElementPointer;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class JavaUmlEdge extends DiagramEdgeBase<PsiElement> {
  @NotNull
  private final List<SmartPsiElementPointer<NavigatablePsiElement>> myNavigatablePointers = new ArrayList<>();

  public JavaUmlEdge(@NotNull DiagramNode<PsiElement> source,
                     @NotNull DiagramNode<PsiElement> target,
                     @NotNull DiagramRelationshipInfo relationship,
                     NavigatablePsiElement @NotNull ... navigatables) {
    super(source, target, relationship);
    for (NavigatablePsiElement navigatable : navigatables) {
      addNavigationElement(navigatable);
    }
  }

  /**
   * Each element gets a pointer from its own project's SmartPointerManager, and entries are kept
   * in the order they were added.
   */
  public void addNavigationElement(@NotNull NavigatablePsiElement navigatable) {
    myNavigatablePointers.add(
      SmartPointerManager.getInstance(navigatable.getProject())
      .createSmartPsiElementPointer(navigatable));
  }

  @Override
  public NavigatablePsiElement @NotNull [] getNavigationElements() {
    // Each pointer is resolved on every call; a pointer whose element cannot be restored gives
    // null in its slot.
    return ContainerUtil.map2Array(myNavigatablePointers, NavigatablePsiElement.class, pointer -> pointer.getElement());
  }
}
