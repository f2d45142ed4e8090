// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.types;

/** A string literal type that names a key of another type. */
public interface JSLiteralKeyType extends JSLiteralType {
}
