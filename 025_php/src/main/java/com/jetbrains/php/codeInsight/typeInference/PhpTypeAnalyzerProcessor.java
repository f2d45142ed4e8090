package com.jetbrains.php.codeInsight.typeInference;

import com.intellij.psi.PsiElement;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.PhpTypedElement;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

/**
 * Collects a type while walking a flow backwards from a use: each path contributes the type it ends with, such as the
 * type of the value the nearest write assigned.
 */
public class PhpTypeAnalyzerProcessor extends PhpInstructionProcessor {
  /**
   * Types only accumulate and are never cleared, so a processor serves one walk.
   */
  private final PhpType myType = new PhpType();

  /** The types the paths walked so far ended with. */
  public PhpType getType() {
    // This is the processor's own instance, not a copy.
    return myType;
  }

  /** Adds the type a path ended with. */
  protected void setType(PhpType type) {
    // A null type adds nothing.
    if (type != null) myType.add(type);
  }

  /** The type of the value assigned to the element, when the element is the target of an assignment; else null. */
  protected static PhpType getAssignedType(PsiElement target) {
    PsiElement parent = target == null ? null : target.getParent();
    // The element must be the assignment's left side; for $a in {@code $b = $a} this gives null.
    if (parent instanceof AssignmentExpression && ((AssignmentExpression)parent).getVariable() == target) {
      PsiElement value = ((AssignmentExpression)parent).getValue();
      // A value with no type still gives a result, the empty type, so the path ends.
      return value instanceof PhpTypedElement ? ((PhpTypedElement)value).getType() : PhpType.EMPTY;
    }
    return null;
  }
}
