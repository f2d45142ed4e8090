// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.JSExecutionScope;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;

/** A namespace or module declaration. */
public interface TypeScriptModule extends JSQualifiedNamedElement, JSExecutionScope {
  /** Whether the module is declared with a quoted name, {@code declare module "m"}. */
  boolean isExternal();

  /** Whether the module adds to another module rather than declaring one. */
  boolean isAugmentation();

  /** The quoted name of an external module; null for an internal one. */
  String getExternalModuleText();
}
