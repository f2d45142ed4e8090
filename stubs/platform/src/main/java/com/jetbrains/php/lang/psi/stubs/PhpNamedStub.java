// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.psi.stubs;

import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.NamedStub;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

/** The stub of a named PHP element: name, flags, type, and the version it is deprecated since. */
public interface PhpNamedStub<T extends PhpNamedElement> extends NamedStub<T>, PhpTypedStub {
  short getFlags();

  PhpType getDeclaredType();

  String getDeprecatedSinceVersion();

  @Override
  default <E extends PsiElement> E getParentStubOfType(Class<E> parentClass) {
    return NamedStub.super.getParentStubOfType(parentClass);
  }
}
