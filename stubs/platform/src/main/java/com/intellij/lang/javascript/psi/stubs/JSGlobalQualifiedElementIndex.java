// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.psi.stubs.StubIndexKey;

/** The global declarations by the hash of their qualified name. */
public final class JSGlobalQualifiedElementIndex {
  public static final StubIndexKey<Integer, JSQualifiedNamedElement> KEY = StubIndexKey.createIndexKey("js.JSGlobalQualifiedElementIndex");

  private JSGlobalQualifiedElementIndex() {
  }
}
