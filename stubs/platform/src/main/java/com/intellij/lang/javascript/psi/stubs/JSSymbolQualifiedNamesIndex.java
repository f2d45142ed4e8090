// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.psi.stubs.StubIndexKey;

/** The declarations by the hash of their qualified name. */
public final class JSSymbolQualifiedNamesIndex {
  public static final StubIndexKey<Integer, JSElement> KEY = StubIndexKey.createIndexKey("js.JSSymbolQualifiedNamesIndex");

  private JSSymbolQualifiedNamesIndex() {
  }
}
