package com.intellij.docker;

import com.intellij.docker.agent.DockerAgent;
import com.intellij.docker.deploymentSource.DockerComposeDeploymentSourceType;
import com.intellij.docker.runtimes.DockerRuntimesCache;
import com.intellij.docker.runtimes.DockerRuntimesManagerImpl;
import com.intellij.docker.runtimes.DockerRuntimesManagerService;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.remoteServer.runtime.ServerTaskExecutor;
import com.intellij.remoteServer.runtime.deployment.DeploymentTask;
import com.intellij.remoteServer.runtime.deployment.ServerRuntimeInstance;
import com.intellij.remoteServer.util.AgentTaskExecutor;
import com.intellij.remoteServer.util.CloudApplicationRuntime;
import com.intellij.remoteServer.util.ServerRuntimeException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A live connection to one Docker daemon: its configuration, the agent talking to the daemon, and
 * the executors its tasks run on. Connecting hands it to the runtimes manager of its configuration,
 * whose cache holds the runtime tree; deployments are made and listed through that cache. The
 * connection of each configuration can be looked up while it is open.
 */
public class DockerServerRuntimeInstance extends ServerRuntimeInstance<DockerDeploymentConfiguration> {
  /**
   * One entry per configuration, keyed by its equals; a later connect of the same configuration
   * replaces the earlier entry.
   */
  private static final Map<DockerCloudConfiguration, DockerServerRuntimeInstance> ourConnected = new ConcurrentHashMap<>();

  private final DockerCloudConfiguration myConfiguration;
  private final DockerAgent myAgent;
  private final ServerTaskExecutor myTaskExecutor;
  private final AgentTaskExecutor myAgentTaskExecutor;
  private final DockerRuntimesManagerImpl myRuntimesManager;
  private final DockerRuntimesCache myRuntimesCache;

  public DockerServerRuntimeInstance(@NotNull DockerCloudConfiguration configuration,
                                     @NotNull DockerAgent agent,
                                     @NotNull ServerTaskExecutor taskExecutor,
                                     @NotNull AgentTaskExecutor agentTaskExecutor) {
    myConfiguration = configuration;
    myAgent = agent;
    myTaskExecutor = taskExecutor;
    myAgentTaskExecutor = agentTaskExecutor;
    // Registered before the runtimes manager is told, so lookups made during serverConnected
    // already find this connection.
    ourConnected.put(configuration, this);
    myRuntimesManager = DockerRuntimesManagerService.getInstance().getOrCreateManager(configuration);
    // All deploy and list calls of this instance go through the cache returned here.
    myRuntimesCache = myRuntimesManager.serverConnected(this);
  }

  public static @Nullable DockerServerRuntimeInstance findConnected(@NotNull DockerCloudConfiguration configuration) {
    return ourConnected.get(configuration);
  }

  /**
   * A compose file deploys as a compose project; a Dockerfile or an image as one container (or,
   * built only, an image).
   */
  @Override
  public void deploy(@NotNull DeploymentTask<DockerDeploymentConfiguration> task, @NotNull DeploymentOperationCallback callback) {
    // Runs on the server task executor, not the caller's thread; a ServerRuntimeException reaches
    // the callback as an error, not the caller.
    myTaskExecutor.submit(() -> {
      try {
        if (task.getSource().getType() instanceof DockerComposeDeploymentSourceType) {
          myRuntimesCache.createComposeRuntime(task).deploy(callback);
        }
        else {
          // The run configuration's name when the task came from one, otherwise the source's
          // presentable name.
          RunnerAndConfigurationSettings settings =
            task.getExecutionEnvironment() == null ? null : task.getExecutionEnvironment().getRunnerAndConfigurationSettings();
          String name = settings != null ? settings.getName() : task.getSource().getPresentableName();
          myRuntimesCache.createDeploymentRuntime(task).deploy(callback, name, task.getConfiguration().isBuildKitEnabled());
        }
      }
      catch (ServerRuntimeException e) {
        callback.errorOccurred(e.getMessage());
      }
    });
  }

  /**
   * Maps the agent's images and containers onto the runtime tree; each runtime is a deployment.
   */
  @Override
  public void computeDeployments(@NotNull ComputeDeploymentsCallback callback) {
    myTaskExecutor.submit(() -> {
      try {
        // The agent call runs on the agent task executor; refreshStructure rebuilds the tree from
        // its result and returns the runtimes to list.
        for (CloudApplicationRuntime runtime : myRuntimesCache.refreshStructure(myAgentTaskExecutor.execute(myAgent::getApplications))) {
          // Each runtime keeps the model the callback made for it.
          runtime.setDeploymentModel(callback.addDeployment(runtime.getApplicationName(), runtime, runtime.getStatus(), runtime.getStatusText()));
        }
        // Reached only after every runtime was added.
        callback.succeeded();
      }
      catch (ServerRuntimeException e) {
        callback.errorOccurred(e.getMessage());
      }
    });
  }

  @Override
  public void disconnect() {
    // The two-argument remove leaves an entry that a newer connection of the same configuration
    // already put in.
    ourConnected.remove(myConfiguration, this);
    myRuntimesManager.serverDisconnected(this);
  }

  public @NotNull DockerCloudConfiguration getConfiguration() {
    return myConfiguration;
  }

  public @NotNull DockerAgent getAgent() {
    return myAgent;
  }

  public @NotNull ServerTaskExecutor getTaskExecutor() {
    return myTaskExecutor;
  }

  public @NotNull AgentTaskExecutor getAgentTaskExecutor() {
    return myAgentTaskExecutor;
  }
}
