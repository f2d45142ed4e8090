// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.ecma6;

/** A type written in TypeScript. */
public interface TypeScriptType extends JSTypeDeclaration {
}
