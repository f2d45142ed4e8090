// Stand-in of the host's API, written from this project's callers.
package com.intellij;

import org.jetbrains.annotations.NotNull;

/** A bundle of a plug-in that can be loaded and unloaded at run time; the stand-in reads it like any other. */
public class DynamicBundle extends AbstractBundle {
  protected DynamicBundle(@NotNull String pathToBundle) {
    super(pathToBundle);
  }

  /** The bundle at the path, found through the class loader of the requesting class. */
  public static @NotNull java.util.ResourceBundle getBundle(@NotNull String pathToBundle, @NotNull Class<?> requestor) {
    return java.util.ResourceBundle.getBundle(pathToBundle, java.util.Locale.getDefault(), requestor.getClassLoader());
  }
}
