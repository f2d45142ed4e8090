// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;

/** The type {@code keyof T}: the keys of the referenced type. */
public interface JSKeyofType extends JSType {
  JSType getReferencedType();
}
