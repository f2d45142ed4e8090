// Stand-in of the host's API, written from this project's callers.
package com.intellij.execution.configurations;

public final class ConfigurationTypeUtil {
  private ConfigurationTypeUtil() {
  }

  /** The registered instance of the type class. */
  public static <T extends ConfigurationType> T findConfigurationType(Class<T> configurationTypeClass) {
    for (ConfigurationType type : ConfigurationType.CONFIGURATION_TYPE_EP.getExtensionList()) {
      if (configurationTypeClass.isInstance(type)) return configurationTypeClass.cast(type);
    }
    throw new AssertionError("Configuration type not registered: " + configurationTypeClass.getName());
  }
}
