// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.JSNamedElement;
import com.intellij.lang.javascript.psi.JSTypeOwner;

/** A property of an object type, {@code a?: A}. */
public interface TypeScriptPropertySignature extends TypeScriptTypeMember, JSNamedElement, JSTypeOwner {
  boolean isOptional();
}
