// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi;

/** What a substitution carries down to the nested types it substitutes. */
public interface JSTypeSubstitutionContext {
  /** The nested type substituted in this context; null when it stands for nothing. */
  JSType substituteNested(JSType type);
}
