// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.extensions;

/** Told when extensions are added to or removed from an extension point. */
public interface ExtensionPointListener<T> {
  default void extensionAdded(T extension, PluginDescriptor pluginDescriptor) {
  }

  default void extensionRemoved(T extension, PluginDescriptor pluginDescriptor) {
  }
}
