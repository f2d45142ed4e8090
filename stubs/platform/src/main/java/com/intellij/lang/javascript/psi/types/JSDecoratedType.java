// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;

/** A type with a decoration; the original type is what it means. */
public interface JSDecoratedType extends JSType {
  JSType getOriginalType();
}
