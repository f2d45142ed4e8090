// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.ecmascript6.psi.JSExportAssignment;
import com.intellij.psi.stubs.StubIndexKey;

/** The default export assignments by the name of the module file. */
public final class ES6DefaultAssignmentModuleIndex {
  public static final StubIndexKey<String, JSExportAssignment> KEY = StubIndexKey.createIndexKey("js.ES6DefaultAssignmentModuleIndex");

  private ES6DefaultAssignmentModuleIndex() {
  }
}
