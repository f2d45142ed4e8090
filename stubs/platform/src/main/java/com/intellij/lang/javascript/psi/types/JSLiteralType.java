// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.types;

/** The type of one literal value. */
public interface JSLiteralType extends JSTypeWithWidening {
  @Override
  JSLiteralType copyWithAllowWidening(boolean allowWidening);
}
