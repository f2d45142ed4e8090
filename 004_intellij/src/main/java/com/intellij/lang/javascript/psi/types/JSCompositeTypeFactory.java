// Stand-in of the host's API, written from this project's callers. It lives in this part because it makes this part's
// type classes (the keyof and awaited types).
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;

import java.util.Arrays;
import java.util.List;

/**
 * Static factories for union, intersection, keyof, awaited and tuple types; it is never
 * instantiated.
 */
public final class JSCompositeTypeFactory {
  private JSCompositeTypeFactory() {
  }

  public static JSType createUnionType(JSTypeSource source, List<? extends JSType> types) {
    return JSCompositeTypeImpl.createUnion(source, types);
  }

  /**
   * Both union overloads build through the same method; this one wraps the array in a fixed-size
   * list view.
   */
  public static JSType createUnionType(JSTypeSource source, JSType... types) {
    return JSCompositeTypeImpl.createUnion(source, Arrays.asList(types));
  }

  /** The intersection of the types; one type stands for itself. */
  public static JSType createIntersectionType(List<? extends JSType> types, JSTypeSource source) {
    // An empty list still makes an intersection type.
    return types.size() == 1 ? types.get(0) : new JSIntersectionType(source, types);
  }

  public static JSType createKeyOfType(JSType type, JSTypeSource source) {
    return new TypeScriptTypeOperatorJSTypeImpl(type, source);
  }

  public static JSType createAwaitedType(JSType type, JSTypeSource source) {
    return new TypeScriptAwaitedJSTypeImpl(type, source);
  }

  public static JSType createTupleType(JSTypeSource source, List<? extends JSType> types, boolean explicitlyDeclared, int firstOptional,
                                       boolean isReadonly) {
    // A tuple with no element names.
    return new JSTupleTypeImpl(source, types, null, explicitlyDeclared, firstOptional, isReadonly);
  }

  public static JSType createTupleType(JSTypeSource source, List<? extends JSType> types, List<String> names, boolean explicitlyDeclared,
                                       int firstOptional, boolean isReadonly) {
    return new JSTupleTypeImpl(source, types, names, explicitlyDeclared, firstOptional, isReadonly);
  }
}
