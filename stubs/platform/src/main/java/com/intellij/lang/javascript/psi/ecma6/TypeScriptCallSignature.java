// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.ecma6;

/** A call signature of an object type, {@code (a: A): R}. */
public interface TypeScriptCallSignature extends TypeScriptTypeMember {
}
