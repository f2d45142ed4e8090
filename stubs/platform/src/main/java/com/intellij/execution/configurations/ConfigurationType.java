// Stand-in of the host's API, written from this project's callers.
package com.intellij.execution.configurations;

/** A kind of run configuration, known by its id. */
public interface ConfigurationType {
  String getId();

  String getDisplayName();

  ConfigurationFactory[] getConfigurationFactories();

  /** The registered types (extension "configurationType"). */
  com.intellij.openapi.extensions.ExtensionPointName<ConfigurationType> CONFIGURATION_TYPE_EP =
    new com.intellij.openapi.extensions.ExtensionPointName<>("com.intellij.configurationType");

  default String getConfigurationTypeDescription() {
    return getDisplayName();
  }

  default javax.swing.Icon getIcon() {
    return null;
  }

  default String getHelpTopic() {
    return null;
  }
}
