// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeOwner;
import com.intellij.lang.javascript.psi.stubs.JSImplicitElement;
import com.intellij.psi.PsiElement;

/** An implicit element local to the element it belongs to, with a type of its own. */
public class JSLocalImplicitElementImpl implements JSImplicitElement, JSTypeOwner {
  private final String myName;
  private final JSType myJSType;
  private final PsiElement myProvider;
  private final Type myType;

  public JSLocalImplicitElementImpl(String name, JSType type, PsiElement provider, Type kind) {
    myName = name;
    myJSType = type;
    myProvider = provider;
    myType = kind;
  }

  @Override
  public String getName() {
    return myName;
  }

  @Override
  public JSType getJSType() {
    return myJSType;
  }

  @Override
  public String getTypeString() {
    return myJSType == null ? null : myJSType.getTypeText(JSType.TypeTextFormat.SIMPLE);
  }

  @Override
  public Type getType() {
    return myType;
  }

  @Override
  public PsiElement getParent() {
    return myProvider;
  }
}
