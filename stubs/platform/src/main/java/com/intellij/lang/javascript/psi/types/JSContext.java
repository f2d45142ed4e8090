// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.types;

/** Whether a member or reference is of instances or of the class (static). */
public enum JSContext {
  INSTANCE, STATIC, UNKNOWN
}
