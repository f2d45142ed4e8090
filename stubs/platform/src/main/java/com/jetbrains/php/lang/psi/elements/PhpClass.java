// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.psi.elements;

import com.intellij.psi.PsiElement;

/** A PHP class, interface or trait. */
public interface PhpClass extends PsiElement {
  /** The short name, e.g. "User". */
  String getName();

  /** The fully qualified name with a leading backslash, e.g. "\App\Entity\User". */
  String getFQN();
}
