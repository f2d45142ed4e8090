// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.psi.stubs;

import com.jetbrains.php.lang.psi.elements.Method;

public interface PhpMethodStub extends PhpFunctionStub<Method> {
  boolean isStatic();

  boolean isFinal();

  boolean isAbstract();

  boolean isPrivate();

  boolean isProtected();
}
