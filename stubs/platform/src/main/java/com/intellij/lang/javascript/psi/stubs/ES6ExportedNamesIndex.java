// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.psi.stubs.StubIndexKey;

/** The exported declarations and export specifiers by the name they are exported under. */
public final class ES6ExportedNamesIndex {
  public static final StubIndexKey<String, JSElement> KEY = StubIndexKey.createIndexKey("js.ES6ExportedNamesIndex");

  private ES6ExportedNamesIndex() {
  }
}
