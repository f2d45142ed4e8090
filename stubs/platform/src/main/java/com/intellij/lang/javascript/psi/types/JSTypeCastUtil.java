// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.primitives.JSNullType;
import com.intellij.lang.javascript.psi.types.primitives.JSUndefinedType;
import com.intellij.lang.javascript.psi.types.primitives.JSVoidType;
import com.intellij.util.ProcessingContext;

import java.util.List;

public final class JSTypeCastUtil {
  private JSTypeCastUtil() {
  }

  /** Whether the lists have equivalent types at each position. */
  public static boolean areListsEquivalent(List<? extends JSType> types1, List<? extends JSType> types2, ProcessingContext context,
                                           boolean allowResolve) {
    if (types1.size() != types2.size()) return false;
    for (int i = 0; i < types1.size(); i++) {
      JSType type1 = types1.get(i);
      JSType type2 = types2.get(i);
      if (type1 == null ? type2 != null : !type1.isEquivalentTo(type2, context, allowResolve)) return false;
    }
    return true;
  }

  /** Whether every value of the type is falsy: null, undefined, void, false, 0 or "". */
  public static boolean isFalsy(JSType type) {
    if (type instanceof JSNullType || type instanceof JSUndefinedType || type instanceof JSVoidType) return true;
    if (type instanceof JSBooleanLiteralTypeImpl) return !((JSBooleanLiteralTypeImpl)type).getLiteral();
    if (type instanceof JSNumberLiteralTypeImpl) return ((JSNumberLiteralTypeImpl)type).getLiteral() == 0;
    if (type instanceof JSStringLiteralTypeImpl) return ((JSStringLiteralTypeImpl)type).getLiteral().isEmpty();
    return false;
  }

  /** Whether a union is written in TypeScript and declared. */
  public static boolean isStrictTypeScriptUnionType(JSUnionOrIntersectionType type) {
    return type.isTypeScript() && type.isSourceStrict();
  }

  /** Whether the type is made by a type operator: keyof or a string mapping of a key. */
  public static boolean isTypeOperatorLikeType(JSType type) {
    return type instanceof JSKeyofType || type instanceof JSLiteralKeyType;
  }
}
