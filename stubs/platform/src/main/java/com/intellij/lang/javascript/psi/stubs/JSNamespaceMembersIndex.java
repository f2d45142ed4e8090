// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.psi.stubs.StubIndexKey;

/** The declarations by the qualified name of the namespace they are in; top-level ones under the empty name. */
public final class JSNamespaceMembersIndex {
  public static final StubIndexKey<String, JSElement> KEY = StubIndexKey.createIndexKey("js.JSNamespaceMembersIndex");

  private JSNamespaceMembersIndex() {
  }
}
