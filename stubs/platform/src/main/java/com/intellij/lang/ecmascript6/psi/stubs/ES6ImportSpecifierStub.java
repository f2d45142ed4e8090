// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.ecmascript6.psi.stubs;

import com.intellij.lang.ecmascript6.psi.ES6ImportSpecifier;
import com.intellij.psi.stubs.StubElement;

/** The stub of an import specifier: the name it imports and the name it declares. */
public interface ES6ImportSpecifierStub extends StubElement<ES6ImportSpecifier> {
  String getReferenceName();

  String getDeclaredName();
}
