// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.psi.elements;

public interface MemberReference extends PhpReference {
  com.intellij.openapi.util.Condition<com.intellij.psi.PsiElement> INSTANCEOF = element -> element instanceof MemberReference;


  /** The object or class before {@code ->} or {@code ::}. */
  PhpExpression getClassReference();

  /** Whether the member is reached on an object, a class or {@code parent::}. */
  PhpModifier.State getReferenceType();

  /** Whether {@code ?->} is used here or before. */
  boolean hasNullSafeDereference();

  boolean isStatic();
}
