// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.ecmal4.JSClass;

/** A TypeScript interface. */
public interface TypeScriptInterface extends JSClass, TypeScriptTypeParameterListOwner {
  TypeScriptObjectType getBody();
}
