// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.types;

/** A named type the language gives a meaning of its own, as {@code Object} or {@code Function}. */
public class JSSpecialNamedTypeImpl extends JSTypeImpl {
  public JSSpecialNamedTypeImpl(JSTypeSource source, String name, JSTypeContext context) {
    super(source, name, context);
  }
}
