// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.types;

/** The type of one string, number, boolean or bigint value. */
public interface JSPrimitiveLiteralType<T> extends JSLiteralType {
  T getLiteral();

  /** The value as it reads inside a template literal. */
  default String getValueAsString() {
    return String.valueOf(getLiteral());
  }

  /** The plain literal type of the same value. */
  default JSPrimitiveLiteralType<T> asSimpleLiteralType() {
    return this;
  }
}
