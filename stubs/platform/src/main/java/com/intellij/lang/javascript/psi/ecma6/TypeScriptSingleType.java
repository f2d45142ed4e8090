// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.ecma6;

/** A type written as a name with optional type arguments, {@code A.B<C>}. */
public interface TypeScriptSingleType extends TypeScriptType {
  /** The (qualified) name of the type. */
  String getQualifiedTypeName();

  TypeScriptType[] getTypeArguments();
}
