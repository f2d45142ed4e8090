// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;

/** A type whose meaning is worked out when it is substituted. */
public interface JSEvaluableType extends JSType {
}
