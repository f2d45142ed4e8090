// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi;

import java.util.List;

/** The type of a function: its parameters, its {@code this} type and its return type. */
public interface JSFunctionType extends JSType {
  List<JSParameterTypeDecorator> getParameters();

  JSType getReturnType();

  JSType getThisType();

  JSFunctionType copyWithReturnType(JSType returnType);

  /** Whether the function declares generic parameters of its own. */
  boolean hasGenericArguments();
}
