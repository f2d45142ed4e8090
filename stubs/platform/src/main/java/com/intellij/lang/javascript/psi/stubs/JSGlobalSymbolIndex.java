// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.psi.stubs.StubIndexKey;

/** The global declarations by name. */
public final class JSGlobalSymbolIndex {
  public static final StubIndexKey<String, JSElement> KEY = StubIndexKey.createIndexKey("js.JSGlobalSymbolIndex");

  private JSGlobalSymbolIndex() {
  }
}
