// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSNamespace;
import com.intellij.lang.javascript.psi.JSType;

import java.util.Set;

/** A type written as a (qualified) name, as {@code Promise} or {@code a.B}. */
public interface JSNamedType extends JSNamespace {
  static JSType createType(String name, JSTypeSource source, JSContext context) {
    return new JSTypeImpl(source, name, context == JSContext.STATIC ? JSTypeContext.STATIC : JSTypeContext.INSTANCE);
  }

  static JSType createType(String name, JSTypeSource source, JSTypeContext context) {
    return new JSTypeImpl(source, name, context);
  }

  static boolean isNamedTypeWithName(JSType type, String name) {
    return type instanceof JSNamedType && ((JSNamedType)type).getQualifiedName() != null
           && name.equals(((JSNamedType)type).getQualifiedName().getQualifiedName());
  }

  static boolean isNamedTypeWithNames(JSType type, Set<String> names) {
    return type instanceof JSNamedType && ((JSNamedType)type).getQualifiedName() != null
           && names.contains(((JSNamedType)type).getQualifiedName().getQualifiedName());
  }
}
