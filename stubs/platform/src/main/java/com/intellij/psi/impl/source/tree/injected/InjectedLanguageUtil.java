// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi.impl.source.tree.injected;

import com.intellij.openapi.util.Key;

public final class InjectedLanguageUtil {
  /** Marks an injected file whose text has gaps the injected language cannot parse (values only known at run time). */
  public static final Key<Boolean> FRANKENSTEIN_INJECTION = Key.create("FRANKENSTEIN_INJECTION");

  private InjectedLanguageUtil() {
  }
}
