// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi;

/** A type that ordinary substitution may leave unevaluated; substituteCompletely evaluates it anyway. */
public interface JSTypeWithIncompleteSubstitution extends JSType {
  JSType substituteCompletely();

  /** The type substituted completely when it may be left unevaluated by ordinary substitution, else substituted. */
  static JSType substituteCompletely(JSType type) {
    return type instanceof JSTypeWithIncompleteSubstitution ? ((JSTypeWithIncompleteSubstitution)type).substituteCompletely() : type.substitute();
  }
}
