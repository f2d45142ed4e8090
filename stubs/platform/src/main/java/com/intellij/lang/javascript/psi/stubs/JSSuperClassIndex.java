// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.psi.stubs.StubIndexKey;

/** The classes by the names in their extends and implements lists. */
public final class JSSuperClassIndex {
  public static final StubIndexKey<String, JSClass> KEY = StubIndexKey.createIndexKey("js.JSSuperClassIndex");

  private JSSuperClassIndex() {
  }
}
