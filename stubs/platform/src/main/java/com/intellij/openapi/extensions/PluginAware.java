// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.extensions;

/** An extension bean that is told the plug-in that registered it. */
public interface PluginAware {
  void setPluginDescriptor(PluginDescriptor pluginDescriptor);
}
