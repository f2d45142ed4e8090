// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.JSElement;

/** A member of an object type. */
public interface TypeScriptTypeMember extends JSElement {
}
