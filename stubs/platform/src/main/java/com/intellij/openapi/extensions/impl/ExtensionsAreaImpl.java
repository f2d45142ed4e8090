// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.extensions.impl;

import org.jetbrains.annotations.NotNull;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The extension points of the stand-in host by name. The host keeps one area for the application and one a project;
 * the stand-in keeps one for all. A point asked for before anything declares it is made undeclared, so code and tests
 * may register extensions into it by hand.
 */
public final class ExtensionsAreaImpl {
  private final Map<String, ExtensionPointImpl<?>> myPoints = new ConcurrentHashMap<>();

  @SuppressWarnings("unchecked")
  public <T> @NotNull ExtensionPointImpl<T> getExtensionPoint(@NotNull String name) {
    // An unknown name makes a new point; IntelliJ throws.
    return (ExtensionPointImpl<T>)myPoints.computeIfAbsent(name, ExtensionPointImpl::new);
  }
}
