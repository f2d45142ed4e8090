// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.primitives.JSNullType;
import com.intellij.lang.javascript.psi.types.primitives.JSUndefinedType;
import com.intellij.lang.javascript.psi.types.primitives.JSVoidType;
import com.intellij.lang.javascript.psi.types.primitives.TypeScriptNeverJSTypeImpl;
import com.intellij.util.ProcessingContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Builds unions: nested unions are flattened, repeated and never types dropped, one type stands for itself. */
public final class JSCompositeTypeImpl {
  private JSCompositeTypeImpl() {
  }

  public static JSType createUnion(JSTypeSource source, List<? extends JSType> types) {
    List<JSType> flat = new ArrayList<>();
    for (JSType type : types) {
      if (type == null) continue;
      List<JSType> parts = type instanceof JSUnionType ? ((JSUnionType)type).getTypes() : List.of(type);
      for (JSType part : parts) {
        if (part instanceof TypeScriptNeverJSTypeImpl || flat.contains(part)) continue;
        flat.add(part);
      }
    }
    if (flat.isEmpty()) return new TypeScriptNeverJSTypeImpl(source);
    if (flat.size() == 1) return flat.get(0);
    return new JSUnionType(source, flat);
  }

  /** The type both types fit: one of them when the other fits it, else their union. */
  public static JSType getCommonType(JSType type1, JSType type2, ProcessingContext context, boolean allowResolve) {
    if (type1 == null) return type2;
    if (type2 == null) return type1;
    if (type1.isEquivalentTo(type2, context, allowResolve)) return type1;
    return createUnion(type1.getSource(), Arrays.asList(type1, type2));
  }

  public static JSType getCommonType(List<? extends JSType> types, JSTypeSource source, boolean allowResolve) {
    JSType result = null;
    for (JSType type : types) result = getCommonType(result, type, null, allowResolve);
    return result == null ? JSAnyType.get(source) : result;
  }

  public static JSType optimizeTypeIfComposite(JSType type) {
    return optimizeTypeIfComposite(type, JSUnionOrIntersectionType.OptimizedKind.OPTIMIZED);
  }

  /** A union with repeated types dropped, and null and undefined, or all falsy types, dropped when the kind says so. */
  public static JSType optimizeTypeIfComposite(JSType type, JSUnionOrIntersectionType.OptimizedKind kind) {
    if (!(type instanceof JSUnionType) || kind == JSUnionOrIntersectionType.OptimizedKind.NOT_OPTIMIZED) return type;
    List<JSType> types = new ArrayList<>();
    for (JSType member : ((JSUnionType)type).getTypes()) {
      if (kind == JSUnionOrIntersectionType.OptimizedKind.OPTIMIZED_REMOVED_NULL_UNDEFINED &&
          (member instanceof JSNullType || member instanceof JSUndefinedType || member instanceof JSVoidType)) {
        continue;
      }
      if (kind == JSUnionOrIntersectionType.OptimizedKind.OPTIMIZED_REMOVED_FALSY && JSTypeCastUtil.isFalsy(member)) continue;
      types.add(member);
    }
    return createUnion(type.getSource(), types);
  }
}
