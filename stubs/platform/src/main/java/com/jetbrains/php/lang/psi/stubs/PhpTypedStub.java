// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.psi.stubs;

import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

/** A stub that keeps the type of its element. */
public interface PhpTypedStub {
  PhpType getType();

  /** The nearest ancestor stub whose PSI is of the class; a typed stub that is no stub element has none. */
  default <E extends PsiElement> E getParentStubOfType(Class<E> parentClass) {
    return this instanceof StubElement ? ((StubElement<?>)this).getParentStubOfType(parentClass) : null;
  }
}
