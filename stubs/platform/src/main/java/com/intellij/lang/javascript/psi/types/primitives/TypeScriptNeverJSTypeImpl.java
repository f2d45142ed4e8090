// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.types.primitives;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.util.ProcessingContext;

/** The TypeScript type {@code never}: no value fits it, and it fits every type. */
public class TypeScriptNeverJSTypeImpl extends JSPrimitiveType {
  public TypeScriptNeverJSTypeImpl(JSTypeSource source) {
    super(source);
  }

  @Override
  protected JSType copyWithNewSource(JSTypeSource source) {
    return new TypeScriptNeverJSTypeImpl(source);
  }

  @Override
  public String getPrimitiveName() {
    return "never";
  }

  @Override
  protected boolean isDirectlyAssignableTypeImpl(JSType elementType, ProcessingContext processingContext) {
    return elementType instanceof TypeScriptNeverJSTypeImpl;
  }
}
