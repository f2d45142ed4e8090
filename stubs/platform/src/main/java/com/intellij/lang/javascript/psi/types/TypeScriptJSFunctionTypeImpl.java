// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSFunctionType;
import com.intellij.lang.javascript.psi.JSParameterTypeDecorator;
import com.intellij.lang.javascript.psi.JSType;

import java.util.ArrayList;
import java.util.List;

/** A TypeScript function type, which may declare generic parameters of its own. */
public class TypeScriptJSFunctionTypeImpl extends JSFunctionTypeImpl {
  private final List<JSGenericParameterType> myGenericDeclarations;

  public TypeScriptJSFunctionTypeImpl(JSTypeSource source, List<? extends JSGenericParameterType> genericDeclarations,
                                      List<? extends JSParameterTypeDecorator> parameters, JSType thisType, JSType returnType) {
    super(source, parameters, thisType, returnType);
    myGenericDeclarations = new ArrayList<>(genericDeclarations);
  }

  public List<JSGenericParameterType> getGenericDeclarations() {
    return myGenericDeclarations;
  }

  @Override
  public boolean hasGenericArguments() {
    return !myGenericDeclarations.isEmpty();
  }

  @Override
  public JSFunctionType copyWithReturnType(JSType returnType) {
    return new TypeScriptJSFunctionTypeImpl(getSource(), myGenericDeclarations, getParameters(), getThisType(), returnType);
  }

  @Override
  protected JSType copyWithNewSource(JSTypeSource source) {
    return new TypeScriptJSFunctionTypeImpl(source, myGenericDeclarations, getParameters(), getThisType(), getReturnType());
  }
}
