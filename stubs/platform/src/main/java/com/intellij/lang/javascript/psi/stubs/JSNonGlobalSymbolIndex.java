// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.psi.stubs.StubIndexKey;

/** The declarations in modules and local scopes by name. */
public final class JSNonGlobalSymbolIndex {
  public static final StubIndexKey<String, JSElement> KEY = StubIndexKey.createIndexKey("js.JSNonGlobalSymbolIndex");

  private JSNonGlobalSymbolIndex() {
  }
}
