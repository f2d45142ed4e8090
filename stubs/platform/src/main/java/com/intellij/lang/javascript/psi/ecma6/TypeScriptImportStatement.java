// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.JSElement;

/** {@code import a = require("m")}. */
public interface TypeScriptImportStatement extends JSElement {
}
