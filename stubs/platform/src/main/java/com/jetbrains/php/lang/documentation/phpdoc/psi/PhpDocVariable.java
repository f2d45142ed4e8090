// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.documentation.phpdoc.psi;

import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

/** A variable named in a PHPDoc tag, such as {@code $name} of {@code @param}. */
public interface PhpDocVariable extends PhpDocRef {
  @Override
  default void accept(PsiElementVisitor visitor) {
    if (visitor instanceof PhpElementVisitor) ((PhpElementVisitor)visitor).visitPhpDocVariable(this);
    else visitor.visitElement(this);
  }
}
