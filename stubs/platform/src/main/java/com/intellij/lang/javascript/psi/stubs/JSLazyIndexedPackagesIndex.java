// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.stubs;

import java.util.Set;

/** The npm packages whose files are indexed only once something refers to them. */
public final class JSLazyIndexedPackagesIndex {
  /** Packages too big to index up front. */
  public static final Set<String> LAZY_PACKAGES = Set.of("typescript", "@types/node");

  private JSLazyIndexedPackagesIndex() {
  }
}
