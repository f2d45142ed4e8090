// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.ecma6;

/** {@code keyof T} and the like. */
public interface TypeScriptTypeOperator extends TypeScriptType {
}
