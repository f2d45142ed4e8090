// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.fileTypes;

import org.jetbrains.annotations.NotNull;

import javax.swing.Icon;

public interface FileType {
  @NotNull String getName();

  @NotNull String getDescription();

  @NotNull String getDefaultExtension();

  Icon getIcon();

  default boolean isBinary() {
    return false;
  }
}
