// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.ecmascript6.psi.ES6ImportExportDeclarationPart;
import com.intellij.psi.stubs.StubIndexKey;

/** The imported bindings and import specifiers by the local name they declare. */
public final class ES6ImportDeclarationPartIndex {
  public static final StubIndexKey<String, ES6ImportExportDeclarationPart> KEY = StubIndexKey.createIndexKey("js.ES6ImportDeclarationPartIndex");

  private ES6ImportDeclarationPartIndex() {
  }
}
