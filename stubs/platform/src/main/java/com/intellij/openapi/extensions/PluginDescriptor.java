// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.extensions;

/** Describes a loaded plug-in. */
public interface PluginDescriptor {
  /**
   * A String in this stub; the platform's descriptor returns a PluginId.
   */
  String getPluginId();
}
