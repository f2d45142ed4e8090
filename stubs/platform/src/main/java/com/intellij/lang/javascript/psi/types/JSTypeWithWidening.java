// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;

/** A type that widens to a more general one where a value may change, as a literal type widens to its primitive. */
public interface JSTypeWithWidening extends JSType {
  JSType widen(boolean allowResolve);

  boolean allowWidening();

  JSType copyWithAllowWidening(boolean allowWidening);
}
