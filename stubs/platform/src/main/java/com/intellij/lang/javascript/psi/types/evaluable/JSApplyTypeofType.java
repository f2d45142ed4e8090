// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.types.evaluable;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeSubstitutionContext;
import com.intellij.lang.javascript.psi.types.JSNestedTypeBaseImpl;
import com.intellij.lang.javascript.psi.types.JSTypeSource;

/** The type of a value of the type, as {@code typeof} of it evaluates. */
public class JSApplyTypeofType extends JSNestedTypeBaseImpl {
  public JSApplyTypeofType(JSType type, JSTypeSource source) {
    super(source, type);
  }

  @Override
  protected JSType copyWith(JSType nestedType, JSTypeSource source) {
    return new JSApplyTypeofType(nestedType, source);
  }

  @Override
  protected String getTextPrefix() {
    return "#typeof(";
  }

  @Override
  protected String getTextSuffix() {
    return ")";
  }

  @Override
  protected JSType substituteImpl(JSTypeSubstitutionContext context) {
    JSType type = context.substituteNested(getNestedType());
    return type;
  }
}
