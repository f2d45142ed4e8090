// Stand-in of the host's API, written from this project's callers.
package com.intellij.remoteServer.impl.configuration.deployment;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.project.Project;
import com.intellij.remoteServer.ServerType;
import com.intellij.remoteServer.configuration.deployment.DeploymentSourceType;

import java.util.LinkedHashMap;
import java.util.Map;

/** The run configuration type deploying to servers of one server type; one factory per source type. */
public class DeployToServerConfigurationType implements ConfigurationType {
  private final ServerType<?> myServerType;
  private final Map<DeploymentSourceType<?>, ConfigurationFactory> myFactories = new LinkedHashMap<>();

  public DeployToServerConfigurationType(ServerType<?> serverType) {
    myServerType = serverType;
  }

  public ServerType<?> getServerType() {
    return myServerType;
  }

  @Override
  public String getId() {
    return myServerType.getId() + "-deploy";
  }

  @Override
  public String getDisplayName() {
    return myServerType.getPresentableName();
  }

  @Override
  public ConfigurationFactory[] getConfigurationFactories() {
    return myFactories.values().toArray(new ConfigurationFactory[0]);
  }

  public synchronized ConfigurationFactory getFactoryForType(DeploymentSourceType<?> sourceType) {
    return myFactories.computeIfAbsent(sourceType, type -> new ConfigurationFactory(this) {
      @Override
      public RunConfiguration createTemplateConfiguration(Project project) {
        return new DeployToServerRunConfiguration<>(project, this, getDisplayName());
      }
    });
  }
}
