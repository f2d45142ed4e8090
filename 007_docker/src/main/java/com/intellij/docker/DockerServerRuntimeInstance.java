package com.intellij.docker;

import com.intellij.docker.agent.DockerAgent;
import com.intellij.remoteServer.runtime.ServerTaskExecutor;
import com.intellij.remoteServer.runtime.deployment.ServerRuntimeInstance;
import com.intellij.remoteServer.util.AgentTaskExecutor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A live connection to one Docker daemon: its configuration, the agent talking to the daemon, and
 * the executors its tasks run on. The connection of each configuration can be looked up while it is
 * open.
 */
public class DockerServerRuntimeInstance extends ServerRuntimeInstance<DockerDeploymentConfiguration> {
  private static final Map<DockerCloudConfiguration, DockerServerRuntimeInstance> ourConnected = new ConcurrentHashMap<>();

  private final DockerCloudConfiguration myConfiguration;
  private final DockerAgent myAgent;
  private final ServerTaskExecutor myTaskExecutor;
  private final AgentTaskExecutor myAgentTaskExecutor;

  public DockerServerRuntimeInstance(@NotNull DockerCloudConfiguration configuration,
                                     @NotNull DockerAgent agent,
                                     @NotNull ServerTaskExecutor taskExecutor,
                                     @NotNull AgentTaskExecutor agentTaskExecutor) {
    myConfiguration = configuration;
    myAgent = agent;
    myTaskExecutor = taskExecutor;
    myAgentTaskExecutor = agentTaskExecutor;
    ourConnected.put(configuration, this);
  }

  public static @Nullable DockerServerRuntimeInstance findConnected(@NotNull DockerCloudConfiguration configuration) {
    return ourConnected.get(configuration);
  }

  public void disconnect() {
    ourConnected.remove(myConfiguration, this);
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
