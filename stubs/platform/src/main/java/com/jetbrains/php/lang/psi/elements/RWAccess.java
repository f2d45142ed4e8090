// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.psi.elements;

import com.intellij.psi.PsiElement;

/** An element that may be read or written: a variable, field reference or array element. */
public interface RWAccess extends PhpPsiElement {
  /**
   * Whether the element is written: the target of an assignment, of {@code unset} or of a foreach; with includeRef also
   * where it is bound by reference ({@code &$x}).
   */
  default boolean isWriteAccess(boolean includeRef) {
    PsiElement parent = getParent();
    if (parent instanceof AssignmentExpression) return ((AssignmentExpression)parent).getVariable() == this;
    if (parent instanceof PhpUnset) return true;
    if (parent instanceof ForeachStatement) return ((ForeachStatement)parent).getArray() != this;
    if (!includeRef) return false;
    PsiElement prev = getPrevSibling();
    while (prev != null && prev.getText().isBlank()) prev = prev.getPrevSibling();
    return prev != null && "&".equals(prev.getText());
  }

  default boolean isWriteAccess() {
    return isWriteAccess(true);
  }
}
