package com.intellij.uml.java.dependency;

import com.intellij.diagram.DiagramRelationshipInfo;
import com.intellij.psi.NavigatablePsiElement;

import java.util.Objects;

import net.jcip.annotations.Immutable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Immutable data holder for a relationship found during dependency analysis
 */
@Immutable
public final class RelationshipAnalysisSimpleResult<T> {
  private final T myTarget;

  @NotNull
  private final DiagramRelationshipInfo myRelationshipInfo;

  @Nullable
  private final NavigatablePsiElement myNavigatableElement;

  public RelationshipAnalysisSimpleResult(T target,
                                          @NotNull DiagramRelationshipInfo relationshipInfo,
                                          @Nullable NavigatablePsiElement navigatableElement) {
    myTarget = target;
    myRelationshipInfo = relationshipInfo;
    myNavigatableElement = navigatableElement;
  }

  /**
   * Element of the diagram that should be connected to the other diagram nodes via relationship represented by {@link #getRelationshipInfo()} 
   */
  public T getTarget() {
    return myTarget;
  }

  /**
   * Kind of the relationship between the target and the other diagram nodes 
   */
  @NotNull
  public DiagramRelationshipInfo getRelationshipInfo() {
    return myRelationshipInfo;
  }

  /**
   * PSI element responsible for the establishment of the target and the other diagram nodes relationship.
   */
  @Nullable
  public NavigatablePsiElement getNavigatableElement() {
    return myNavigatableElement;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // getClass equality is exact, and the class is final, so only other instances of this class
    // compare equal.
    if (o == null || getClass() != o.getClass()) return false;
    RelationshipAnalysisSimpleResult<?> base = (RelationshipAnalysisSimpleResult<?>)o;
    return myTarget.equals(base.myTarget) &&
           myRelationshipInfo.equals(base.myRelationshipInfo) &&
           Objects.equals(myNavigatableElement, base.myNavigatableElement);
  }

  @Override
  public int hashCode() {
    // Hashes the same three fields that equals compares, which keeps the two consistent.
    // Objects.hash accepts null fields.
    return Objects.hash(myTarget, myRelationshipInfo, myNavigatableElement);
  }

  @Override
  public String toString() {
    return "RelationshipAnalysisResultBase{" +
           "myTarget=" + myTarget +
           ", myRelationshipInfo=" + myRelationshipInfo +
           ", myNavigatableElement=" + myNavigatableElement +
           '}';
  }
}
