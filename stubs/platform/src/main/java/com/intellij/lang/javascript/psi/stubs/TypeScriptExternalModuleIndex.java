// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.psi.stubs.StubIndexKey;

/** The external modules by their unquoted name; augmentations under "aug". */
public final class TypeScriptExternalModuleIndex {
  public static final StubIndexKey<String, TypeScriptModule> KEY = StubIndexKey.createIndexKey("js.TypeScriptExternalModuleIndex");

  private TypeScriptExternalModuleIndex() {
  }
}
