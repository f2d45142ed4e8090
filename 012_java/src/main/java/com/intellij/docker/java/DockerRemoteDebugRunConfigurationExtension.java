/*
 * Adds a remote-debug settings tab to deploy-to-server run configurations that target the Docker
 * server type. isApplicableFor decides whether the tab is offered. createEditor supplies a new
 * DockerRemoteDebugExtensionEditor each time, and getEditorTitle names the tab from the Docker
 * bundle.
 */
package com.intellij.docker.java;

import com.intellij.docker.DockerCloudType;
import com.intellij.docker.deploymentSource.DockerFileDeploymentSourceType;
import com.intellij.docker.i18n.DockerBundle;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.openapi.module.JavaModuleType;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.module.ModuleType;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.remoteServer.configuration.deployment.DeploymentSource;
import com.intellij.remoteServer.configuration.deployment.DeploymentSourceType;
import com.intellij.remoteServer.impl.configuration.deployment.DeployToServerRunConfiguration;
import com.intellij.remoteServer.impl.configuration.deployment.DeployToServerRunConfigurationExtension;

import java.util.Arrays;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class DockerRemoteDebugRunConfigurationExtension extends DeployToServerRunConfigurationExtension {
  private static final Boolean IS_IDEA_173089_FIXED = false;

  @Override
  protected @NotNull String getEditorTitle() {
    String title = DockerBundle.message("DockerRemoteDebugRunConfigurationExtension.editorTitle");
    return title;
  }

  @Override
  public boolean isApplicableFor(@NotNull DeployToServerRunConfiguration configuration) {
    // Conditions are checked left to right and stop at the first false one. The server type is
    // compared by identity with the Docker singleton, and the project must contain a Java module.
    return IS_IDEA_173089_FIXED &&
           DockerCloudType.getInstance().isDebugSupported() &&
           (configuration.getServerType()) == DockerCloudType.getInstance() &&
           isSupportedDeploymentSource(configuration) &&
           hasJavaModule(configuration.getProject());
  }

  private static boolean isSupportedDeploymentSource(@NotNull DeployToServerRunConfiguration configuration) {
    // A missing deployment source maps to null, which fails the comparison, so only
    // Dockerfile-based deployments pass.
    DeploymentSourceType<?> sourceType = Optional.ofNullable(configuration.getDeploymentSource()).map(DeploymentSource::getType).orElse(null);
    return sourceType == DockerFileDeploymentSourceType.getInstance();
  }

  private static boolean hasJavaModule(@NotNull Project project) {
    // True as soon as one module has the Java module type; a project without modules yields false.
    return Arrays.stream(ModuleManager.getInstance(project).getModules())
      .anyMatch((m) -> ModuleType.is(m, JavaModuleType.getModuleType()));
  }

  @Override
  public boolean isEnabledFor(@NotNull DeployToServerRunConfiguration applicableConfiguration, @Nullable RunnerSettings runnerSettings) {
    // Once the tab applies, it is enabled whatever the runner settings are.
    return true;
  }

  @Override
  protected @NotNull SettingsEditor<DeployToServerRunConfiguration> createEditor(@NotNull DeployToServerRunConfiguration configuration) {
    return new DockerRemoteDebugExtensionEditor();
  }

  @Override
  protected void patchCommandLine(@NotNull DeployToServerRunConfiguration configuration,
                                  @Nullable RunnerSettings runnerSettings,
                                  @NotNull GeneralCommandLine cmdLine,
                                  @NotNull String runnerId) {

  }
}
