// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.psi.elements;

import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

public interface PhpNamespaceReference extends PhpReference {
  @Override
  default void accept(PsiElementVisitor visitor) {
    if (visitor instanceof PhpElementVisitor) ((PhpElementVisitor)visitor).visitPhpNamespaceReference(this);
    else visitor.visitElement(this);
  }
  Condition<PsiElement> INSTANCEOF = element -> element instanceof PhpNamespaceReference;

  /** The namespace's whole name as written. */
  default String getFullName() {
    String text = getText();
    return text.endsWith("\\") ? text.substring(0, text.length() - 1) : text;
  }
}
