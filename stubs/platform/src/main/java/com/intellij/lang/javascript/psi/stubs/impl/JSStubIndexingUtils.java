// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.javascript.psi.JSNamespace;
import com.intellij.lang.javascript.psi.JSQualifiedName;

/** How the indexes key names. */
public final class JSStubIndexingUtils {
  private JSStubIndexingUtils() {
  }

  /** The namespace as the indexes key members of it: its qualified name; null for a local or unnamed namespace. */
  public static String getNamespaceForIndexing(JSNamespace namespace) {
    if (namespace == null || namespace.isLocal()) return null;
    JSQualifiedName name = namespace.getQualifiedName();
    return name == null ? null : name.getQualifiedName();
  }
}
