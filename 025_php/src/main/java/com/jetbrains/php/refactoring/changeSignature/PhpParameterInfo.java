/*
 * Describes one parameter of a new signature. It is either copied from an existing Parameter, or
 * created from just a position and a name, with an empty type, no default, and neither
 * by-reference nor variadic. The name and old position are fixed; the type, default, by-reference
 * and variadic flags can change later, and getText renders the current state as PHP source.
 */
package com.jetbrains.php.refactoring.changeSignature;

import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

/** A parameter of a new signature: its name, its position in the old one (-1 for a new one), type, default value and kind. */
public class PhpParameterInfo {
  private final int myOldIndex;
  private final String myName;
  private PhpType myType = PhpType.EMPTY;
  private String myTypeText = "";
  private String myInitializer;
  private boolean myPassByRef;
  private boolean myVariadic;

  public PhpParameterInfo(int oldIndex, Parameter parameter) {
    this(oldIndex, parameter.getName());
    myType = parameter.getDeclaredType();
    // The type text and default value are kept as written in the source, so getText reproduces
    // them verbatim. A missing default stays null, and getText then leaves it out.
    myTypeText = parameter.getTypeDeclaration() == null ? "" : parameter.getTypeDeclaration().getText();
    myInitializer = parameter.getDefaultValue() == null ? null : parameter.getDefaultValue().getText();
    myPassByRef = parameter.isPassByRef();
    myVariadic = parameter.isVariadic();
  }

  public PhpParameterInfo(int oldIndex, String name) {
    myOldIndex = oldIndex;
    myName = name;
  }

  public int getOldIndex() {
    return myOldIndex;
  }

  public String getName() {
    return myName;
  }

  public PhpType getType() {
    return myType;
  }

  public String getTypeText() {
    return myTypeText;
  }

  public void setType(PhpType type, String typeText) {
    myType = type;
    myTypeText = typeText;
  }

  public String getInitializer() {
    return myInitializer;
  }

  public void setInitializer(String initializer) {
    myInitializer = initializer;
  }

  public boolean isPassByRef() {
    return myPassByRef;
  }

  public void setIsPassByRef(boolean passByRef) {
    myPassByRef = passByRef;
  }

  public boolean isVariadic() {
    return myVariadic;
  }

  public void setVariadic(boolean variadic) {
    myVariadic = variadic;
  }

  /** The parameter as written in a signature: {@code int &...$name = 1}. */
  public String getText() {
    // An empty type text adds no leading space and a null initializer adds no " = " part, so a
    // bare parameter named x renders as just "$x".
    return (myTypeText.isEmpty() ? "" : myTypeText + " ") + (myPassByRef ? "&" : "") + (myVariadic ? "..." : "") + "$" + myName +
           (myInitializer == null ? "" : " = " + myInitializer);
  }
}
