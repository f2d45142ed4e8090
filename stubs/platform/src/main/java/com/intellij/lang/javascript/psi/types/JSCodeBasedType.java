// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.types;

public interface JSCodeBasedType extends com.intellij.lang.javascript.psi.JSType {
}
