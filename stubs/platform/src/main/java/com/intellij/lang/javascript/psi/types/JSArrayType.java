// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;

/** An array type {@code T[]}. */
public interface JSArrayType extends JSType {
  /** The element type. */
  JSType getType();

  /** The name of the array class. */
  default String getTypeName() {
    return "Array";
  }

  /** Whether the type is written {@code T[]} rather than {@code Array<T>}. */
  default boolean isPrimitive() {
    return true;
  }

  /** Whether a generic type is {@code Array<T>}. */
  static boolean isGenericArray(JSGenericTypeImpl type) {
    return JSNamedType.isNamedTypeWithName(type.getType(), "Array");
  }
}
