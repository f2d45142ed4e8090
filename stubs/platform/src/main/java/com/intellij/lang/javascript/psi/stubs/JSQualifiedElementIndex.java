// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.psi.stubs.StubIndexKey;

/** The declarations by their qualified name. */
public final class JSQualifiedElementIndex {
  public static final StubIndexKey<String, JSQualifiedNamedElement> KEY = StubIndexKey.createIndexKey("js.JSQualifiedElementIndex");

  private JSQualifiedElementIndex() {
  }
}
