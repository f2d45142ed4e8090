// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.module;

/** Module types that web languages such as PHP are available in. */
public final class ModuleTypeWithWebFeatures {
  private ModuleTypeWithWebFeatures() {
  }

  /** Every module of the stand-in host is a web module. */
  public static boolean isAvailable(Module module) {
    return module != null;
  }
}
