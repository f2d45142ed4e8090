package com.jetbrains.php.lang.inspections;

import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.psi.elements.ControlStatement;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.StatementWithArgument;

/** Assignments in a constructor of the value a promoted field already gets; its helper tells a statement of its own. */
public abstract class PhpRedundantAssignmentToPromotedFieldInspection extends PhpInspection {
  /** Whether the element is a plain statement made of one expression, e.g. {@code $a = 1;}. */
  public static boolean isSingleStatement(PsiElement element) {
    // Statements that carry an argument and control statements never count.
    if (!(element instanceof Statement) || element instanceof StatementWithArgument || element instanceof ControlStatement) return false;
    // Only children that are PHP elements are counted, so tokens such as the semicolon are not.
    int expressions = 0;
    for (PsiElement child : element.getChildren()) if (child instanceof PhpPsiElement) expressions++;
    return expressions == 1;
  }
}
