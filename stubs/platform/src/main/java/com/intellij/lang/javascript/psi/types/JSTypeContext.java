// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.types;

/** Whether a type stands for instances of a class or for the class itself. */
public enum JSTypeContext {
  INSTANCE, STATIC, UNKNOWN
}
