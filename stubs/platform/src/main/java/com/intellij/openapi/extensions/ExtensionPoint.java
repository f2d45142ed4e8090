// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.extensions;

import com.intellij.openapi.Disposable;
import org.jetbrains.annotations.NotNull;

import java.util.List;

/** The extensions registered under one extension point name. */
public interface ExtensionPoint<T> {
  @NotNull List<T> getExtensionList();

  /** Adds an extension until {@code parentDisposable} is disposed. */
  void registerExtension(@NotNull T extension, @NotNull Disposable parentDisposable);
}
