// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;

/** A type that distributes over the members of a union it is applied to. */
public interface JSDistributedType extends JSType {
  JSType distributeType();
}
