package com.intellij.docker.debug;

import com.intellij.docker.DockerCloudConfiguration;
import com.intellij.docker.DockerCloudType;
import com.intellij.docker.DockerDeploymentConfiguration;
import com.intellij.docker.DockerDeploymentConfigurationUtilsKt;
import com.intellij.docker.agent.DockerAgentApplication;
import com.intellij.docker.agent.DockerAgentDeploymentConfig;
import com.intellij.docker.agent.DockerUtil;
import com.intellij.docker.deployment.DockerRunConfig;
import com.intellij.docker.deploymentSource.DockerSingletonDeploymentSourceType;
import com.intellij.docker.remoteDebug.RemotePortRequest;
import com.intellij.docker.remoteDebug.RemoteServerRequest;
import com.intellij.docker.remoteDebug.RemoteServerRequestAdapterFactory;
import com.intellij.docker.runtimes.ComposeDeploymentRuntime;
import com.intellij.docker.runtimes.ComposeServiceRuntime;
import com.intellij.docker.runtimes.DockerApplicationRuntime;
import com.intellij.docker.runtimes.DockerRuntimesManagerService;
import com.intellij.execution.BeforeRunTask;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.remoteServer.configuration.RemoteServer;
import com.intellij.remoteServer.configuration.RemoteServersManager;
import com.intellij.remoteServer.impl.configuration.deployment.DeployToServerRunConfiguration;
import com.intellij.remoteServer.impl.runtime.deployment.DeploymentTaskImpl;
import com.intellij.remoteServer.runtime.Deployment;
import com.intellij.remoteServer.runtime.ServerConnection;
import com.intellij.remoteServer.runtime.ServerConnectionManager;
import com.intellij.remoteServer.runtime.deployment.DeploymentRuntime;
import com.intellij.remoteServer.runtime.deployment.DeploymentTask;
import com.intellij.util.execution.ParametersListUtil;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

/**
 * Starts a Docker run configuration (the target) before a debug configuration runs, with the
 * ports and command that the debugger's request needs.
 */
public final class DockerBeforeRunTask extends BeforeRunTask<DockerBeforeRunTask> {
  private static final Logger LOG = Logger.getInstance(DockerBeforeRunTask.class);

  private final RemoteServerRequest myRequest;
  private TargetRunConfig myTargetRunConfig;
  private String myCustomCommand;
  private boolean myWaitForHealthCheck = true;

  DockerBeforeRunTask(@NotNull RemoteServerRequest request) {
    super(DockerBeforeRunTaskProvider.ID);
    myRequest = request;
  }

  public @NotNull RemoteServerRequest getRequest() {
    return myRequest;
  }

  public void setTargetRunConfig(@Nullable TargetRunConfig targetRunConfig) {
    myTargetRunConfig = targetRunConfig;
  }

  public void setCustomCommand(@Nullable String customCommand) {
    myCustomCommand = customCommand;
  }

  public void setWaitForHealthCheck(boolean waitForHealthCheck) {
    myWaitForHealthCheck = waitForHealthCheck;
  }

  public boolean isForSourceFileAndType(@NotNull VirtualFile sourceFile, @NotNull DockerSingletonDeploymentSourceType sourceType) {
    return myTargetRunConfig != null && DockerRunConfig.isForSourceFileAndType(myTargetRunConfig.myConfig, sourceFile, sourceType);
  }

  public boolean isForComposeService(@NotNull String serviceName) {
    return myTargetRunConfig instanceof TargetComposeRunConfig && serviceName.equals(((TargetComposeRunConfig)myTargetRunConfig).myServiceName);
  }

  /**
   * Deploys the target on its Docker server, the command (the custom one, else the compose
   * service's or the run configuration's own) rewritten by the adapter that recognises it to meet
   * the request; a compose target starts its one service, with the command and the debug port in an
   * override file. With the health check, the container must run afterwards. False when the target
   * cannot be started.
   */
  boolean execute(@NotNull Project project, @NotNull ExecutionEnvironment environment) {
    if (myTargetRunConfig == null) return false;
    DeployToServerRunConfiguration<DockerCloudConfiguration, DockerDeploymentConfiguration> target = myTargetRunConfig.myConfig;
    RemoteServer<DockerCloudConfiguration> server = RemoteServersManager.getInstance().findByName(target.getServerName(), DockerCloudType.getInstance());
    if (server == null) return false;
    DockerDeploymentConfiguration configuration = new DockerDeploymentConfiguration();
    configuration.loadState(target.getDeploymentConfiguration());
    String service = myTargetRunConfig instanceof TargetComposeRunConfig ? ((TargetComposeRunConfig)myTargetRunConfig).myServiceName : null;
    DockerDebugConnector<DockerAgentDeploymentConfig> debugConnector = null;
    try {
      String command = myCustomCommand != null ? myCustomCommand
                                               : service != null ? readServiceCommand(project, configuration, service) : configuration.getCommand();
      if (service != null) {
        configuration.setServices(List.of(service));
        if (command != null) debugConnector = overrideServiceCommand(service, adjust(command));
      }
      else if (command != null) {
        configuration.setCommand(adjust(command));
      }
      ServerConnection<?> connection = ServerConnectionManager.getInstance().getOrCreateConnection(server);
      Deployment deployment =
        connection.deploy(new DeploymentTaskImpl<>(target.getDeploymentSource(), configuration, project, debugConnector, environment)).get();
      if (!myWaitForHealthCheck) return true;
      connection.computeDeployments().get();
      DeploymentRuntime runtime = deployment.getRuntime();
      if (runtime instanceof ComposeDeploymentRuntime) {
        ComposeServiceRuntime serviceRuntime = ((ComposeDeploymentRuntime)runtime).findService(service);
        return serviceRuntime != null && serviceRuntime.getContainerStatus() == DockerRuntimesManagerService.ComposeServiceStatus.DEPLOYED;
      }
      // the container as it is now, not the status its deployment got when deployed
      DockerAgentApplication application = runtime instanceof DockerApplicationRuntime ? ((DockerApplicationRuntime)runtime).getAgentApplication() : null;
      return application != null && application.getContainerId() != null && DockerUtil.isStartedStatus(application.getAgentApplicationStatus());
    }
    catch (IOException | ExecutionException | UncheckedIOException e) {
      LOG.warn("Cannot start " + target.getName() + ": " + e.getMessage());
      return false;
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      return false;
    }
  }

  /**
   * The command rewritten by the first adapter that recognises it, when that adapter understands
   * the request; else the command as it is.
   */
  private @NotNull String adjust(@NotNull String command) {
    RemoteServerRequestAdapterFactory factory = RemoteServerRequestAdapterFactory.findAdapterFactory(command);
    RemoteServerRequestAdapterFactory.CommandLineAdjuster adjuster = factory == null ? null : factory.recognizeCommandLine(command);
    return adjuster != null && adjuster.understandsRequest(myRequest) ? adjuster.adjust(command, myRequest) : command;
  }

  /**
   * The service's command in the target's compose files (the last file that sets it wins); null
   * when none sets it.
   */
  private static @Nullable String readServiceCommand(@NotNull Project project, @NotNull DockerDeploymentConfiguration configuration,
                                                     @NotNull String service) throws IOException {
    List<String> paths = new ArrayList<>();
    paths.add(configuration.getSourceFilePath());
    paths.addAll(configuration.getSecondarySourceFiles());
    Object command = null;
    for (String path : paths) {
      File file = path == null ? null : DockerDeploymentConfigurationUtilsKt.getSourceFile(project, path);
      if (file == null || !file.isFile()) continue;
      Object yaml = new Yaml(new SafeConstructor(new LoaderOptions())).load(Files.readString(file.toPath()));
      Object services = yaml instanceof Map ? ((Map<?, ?>)yaml).get("services") : null;
      Object settings = services instanceof Map ? ((Map<?, ?>)services).get(service) : null;
      if (settings instanceof Map && ((Map<?, ?>)settings).containsKey("command")) command = ((Map<?, ?>)settings).get("command");
    }
    if (command instanceof List) return ParametersListUtil.join(((List<?>)command).stream().map(String::valueOf).toList());
    return command == null ? null : String.valueOf(command);
  }

  /**
   * Deploys with an override compose file, after the others, giving the service the command and
   * publishing the debug port; "$" in a custom command is escaped from compose's interpolation.
   */
  private @NotNull DockerDebugConnector<DockerAgentDeploymentConfig> overrideServiceCommand(@NotNull String service, @NotNull String command) {
    Map<String, Object> settings = new LinkedHashMap<>();
    settings.put("command", ParametersListUtil.parse(command).stream().map(word -> myCustomCommand != null ? word.replace("$", "$$") : word).toList());
    RemotePortRequest port = myRequest.findMainDebugPortRequest();
    if (port != null && port.getEffectiveRemotePort() != -1) {
      settings.put("ports", List.of(port.getEffectiveRemotePort() + ":" + port.getEffectiveRemotePort()));
    }
    String override = new Yaml().dump(Map.of("services", Map.of(service, settings)));
    return new DockerDebugConnector<>() {
      @Override
      public DebugDeploymentTransformer<DockerAgentDeploymentConfig> getDeploymentTransformer(@NotNull DeploymentTask<? extends DockerDeploymentConfiguration> task) {
        return new DebugDeploymentTransformer<>() {
          @Override
          public @NotNull DockerAgentDeploymentConfig transformConfig(@NotNull DockerAgentDeploymentConfig config) {
            return config;
          }

          @Override
          public @NotNull List<File> patchComposeFiles(@NotNull List<File> composeFiles) {
            try {
              File file = File.createTempFile("docker-compose-debug", ".yml");
              file.deleteOnExit();
              Files.writeString(file.toPath(), override);
              List<File> result = new ArrayList<>(composeFiles);
              result.add(file);
              return result;
            }
            catch (IOException e) {
              throw new UncheckedIOException(e);
            }
          }
        };
      }
    };
  }

  /**
   * The Docker run configuration to start.
   */
  public static class TargetRunConfig {
    private final DeployToServerRunConfiguration<DockerCloudConfiguration, DockerDeploymentConfiguration> myConfig;

    public TargetRunConfig(@NotNull DeployToServerRunConfiguration<DockerCloudConfiguration, DockerDeploymentConfiguration> config) {
      myConfig = config;
    }
  }

  /**
   * A compose run configuration, of which only one service is started.
   */
  public static final class TargetComposeRunConfig extends TargetRunConfig {
    private final String myServiceName;

    public TargetComposeRunConfig(@NotNull DeployToServerRunConfiguration<DockerCloudConfiguration, DockerDeploymentConfiguration> config,
                                  @NotNull String serviceName) {
      super(config);
      myServiceName = serviceName;
    }
  }
}
