// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.types;

/** The intrinsic generic types of TypeScript, by the name they are written with. */
public enum TypeScriptIntrinsicTypeKind {
  UPPERCASE("Uppercase"), LOWERCASE("Lowercase"), CAPITALIZE("Capitalize"), UNCAPITALIZE("Uncapitalize"), NO_INFER("NoInfer");

  private final String myName;

  TypeScriptIntrinsicTypeKind(String name) {
    myName = name;
  }

  public String getName() {
    return myName;
  }
}
