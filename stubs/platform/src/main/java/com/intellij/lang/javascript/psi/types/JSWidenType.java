// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeSubstitutionContext;

/** A type widened where a value may change: literal types in it stand for their primitives. */
public class JSWidenType extends JSNestedTypeBaseImpl {
  public JSWidenType(JSTypeSource source, JSType type) {
    super(source, type);
  }

  @Override
  protected JSType copyWith(JSType nestedType, JSTypeSource source) {
    return new JSWidenType(source, nestedType);
  }

  /** The widened type of a type; types that do not widen stand for themselves. */
  public static JSType createWidening(JSType type, JSTypeSource source) {
    if (!(type instanceof JSTypeWithWidening)) return type;
    return new JSWidenType(source == null ? type.getSource() : source, type);
  }

  public JSType getOriginalType() {
    return getNestedType();
  }

  @Override
  protected JSType substituteImpl(JSTypeSubstitutionContext context) {
    return ((JSTypeWithWidening)getNestedType()).widen(true);
  }
}
