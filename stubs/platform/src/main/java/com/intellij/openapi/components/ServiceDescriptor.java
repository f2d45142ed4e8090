// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.components;

import com.intellij.util.xmlb.annotations.Attribute;

/**
 * An {@code applicationService} or {@code projectService} of a plugin.xml: the class asked for (serviceInterface, or the
 * implementation itself when there is none) and the class the host creates for it.
 */
public final class ServiceDescriptor {
  @Attribute("serviceInterface")
  public String serviceInterface;

  @Attribute("serviceImplementation")
  public String serviceImplementation;

  /** Replaces a service another plug-in registered under the same interface. */
  @Attribute("overrides")
  public boolean overrides;

  public String getInterface() {
    return serviceInterface != null ? serviceInterface : serviceImplementation;
  }

  public String getImplementation() {
    return serviceImplementation;
  }
}
