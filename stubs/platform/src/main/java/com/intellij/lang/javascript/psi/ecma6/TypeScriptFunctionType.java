// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.ecma6;

/** {@code (a: A) => R}. */
public interface TypeScriptFunctionType extends TypeScriptType {
}
