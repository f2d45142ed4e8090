// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;

/** The type {@code this} in a class or interface: a generic parameter that stands for the type of the owner. */
public class TypeScriptGenericThisTypeImpl extends JSNestedTypeBaseImpl {
  public TypeScriptGenericThisTypeImpl(JSTypeSource source, JSType type) {
    super(source, type);
  }

  @Override
  protected JSType copyWith(JSType nestedType, JSTypeSource source) {
    return new TypeScriptGenericThisTypeImpl(source, nestedType);
  }

  @Override
  protected String getTextPrefix() {
    return "this<";
  }

  @Override
  protected String getTextSuffix() {
    return ">";
  }

  /** The type of the class or interface {@code this} is in. */
  public JSType getOwnerType() {
    return getNestedType();
  }

  public JSTypeSubstitutor.JSTypeGenericId getGenericId() {
    return new JSTypeSubstitutor.StringGenericId("this:" + getNestedType().getResolvedTypeText());
  }
}
