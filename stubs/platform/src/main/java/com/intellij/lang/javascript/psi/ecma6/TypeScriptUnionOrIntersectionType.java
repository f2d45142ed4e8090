// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.ecma6;

/** {@code A | B} or {@code A & B}. */
public interface TypeScriptUnionOrIntersectionType extends TypeScriptType {
  boolean isIntersectionType();
}
