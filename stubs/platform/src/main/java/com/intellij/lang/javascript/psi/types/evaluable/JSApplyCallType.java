// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.types.evaluable;

import com.intellij.lang.javascript.psi.JSFunctionType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeSubstitutionContext;
import com.intellij.lang.javascript.psi.types.JSNestedTypeBaseImpl;
import com.intellij.lang.javascript.psi.types.JSTypeSource;

/** The type a call of the function type returns. */
public class JSApplyCallType extends JSNestedTypeBaseImpl {
  public JSApplyCallType(JSType type, JSTypeSource source) {
    super(source, type);
  }

  @Override
  protected JSType copyWith(JSType nestedType, JSTypeSource source) {
    return new JSApplyCallType(nestedType, source);
  }

  @Override
  protected String getTextPrefix() {
    return "#call(";
  }

  @Override
  protected String getTextSuffix() {
    return ")";
  }

  @Override
  protected JSType substituteImpl(JSTypeSubstitutionContext context) {
    JSType type = context.substituteNested(getNestedType());
    return type instanceof JSFunctionType ? ((JSFunctionType)type).getReturnType() : null;
  }
}
