// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.extensions;

import com.intellij.openapi.extensions.impl.ExtensionsAreaImpl;
import org.jetbrains.annotations.NotNull;

/** The extension area of the stand-in host. */
public final class Extensions {
  private static final ExtensionsAreaImpl ROOT_AREA = new ExtensionsAreaImpl();

  private Extensions() {
  }

  public static @NotNull ExtensionsAreaImpl getRootArea() {
    return ROOT_AREA;
  }
}
