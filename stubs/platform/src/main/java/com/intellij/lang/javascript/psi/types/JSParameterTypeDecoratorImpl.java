// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSParameterTypeDecorator;
import com.intellij.lang.javascript.psi.JSType;

import java.util.Objects;

public class JSParameterTypeDecoratorImpl implements JSParameterTypeDecorator {
  private final String myName;
  private final JSType myType;
  private final boolean myOptional;
  private final boolean myRest;
  private final boolean myExplicitlyDeclared;

  public JSParameterTypeDecoratorImpl(String name, JSType type, boolean optional, boolean rest, boolean explicitlyDeclared) {
    myName = name;
    myType = type;
    myOptional = optional;
    myRest = rest;
    myExplicitlyDeclared = explicitlyDeclared;
  }

  public JSParameterTypeDecoratorImpl(JSType type, boolean optional, boolean rest, boolean explicitlyDeclared) {
    this(null, type, optional, rest, explicitlyDeclared);
  }

  @Override
  public String getName() {
    return myName;
  }

  @Override
  public JSType getSimpleType() {
    return myType;
  }

  @Override
  public JSType getInferredType() {
    if (myRest && myType instanceof JSArrayType) return ((JSArrayType)myType).getType();
    return myType;
  }

  @Override
  public boolean isOptional() {
    return myOptional;
  }

  @Override
  public boolean isRest() {
    return myRest;
  }

  public boolean isExplicitlyDeclared() {
    return myExplicitlyDeclared;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof JSParameterTypeDecoratorImpl)) return false;
    JSParameterTypeDecoratorImpl other = (JSParameterTypeDecoratorImpl)o;
    return Objects.equals(myName, other.myName) && Objects.equals(myType, other.myType) && myOptional == other.myOptional && myRest == other.myRest;
  }

  @Override
  public int hashCode() {
    return Objects.hash(myName, myType, myOptional, myRest);
  }
}
