// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi;

/** A declaration that may be exported, and exported as default. */
public interface JSElementBase extends JSPsiElementBase {
  /** Whether the element is exported as its module's default export. */
  boolean isExportedWithDefault();
}
