// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.psi.elements;

public interface PhpClassAlias extends PhpNamedElement {

  /** The class the alias stands for: the class the first argument of {@code class_alias()} names. */
  default PhpClass getOriginal() {
    StringLiteralExpression original = com.intellij.psi.util.PsiTreeUtil.findChildOfType(this, StringLiteralExpression.class);
    if (original == null) return null;
    java.util.Collection<PhpClass> classes = com.jetbrains.php.PhpIndex.getInstance(getProject()).getAnyByFQN(original.getContents());
    return classes.isEmpty() ? null : classes.iterator().next();
  }
}
