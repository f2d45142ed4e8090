// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi;

/** A parameter of a function type: its name, type and flags. */
public interface JSParameterTypeDecorator {
  String getName();

  /** The type as written. */
  JSType getSimpleType();

  /** The type a value passed for the parameter has: for a rest parameter, that of one element. */
  JSType getInferredType();

  boolean isOptional();

  boolean isRest();
}
