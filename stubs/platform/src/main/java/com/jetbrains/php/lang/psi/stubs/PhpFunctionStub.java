// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.psi.stubs;

import com.jetbrains.php.lang.psi.elements.Function;

import java.util.Collection;

public interface PhpFunctionStub<T extends Function> extends PhpNamedStub<T>, PhpDeprecationInfoOwnerStub {
  /** The exceptions the doc comment says the function throws. */
  Collection<String> getDocExceptions();

  boolean isReturningByReference();
}
