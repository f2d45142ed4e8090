package com.intellij.docker.runtimes;

import com.intellij.docker.DockerCloudConfiguration;
import com.intellij.docker.DockerDeploymentConfiguration;
import com.intellij.docker.DockerServerRuntimeInstance;
import com.intellij.docker.agent.DockerAgentDeploymentConfig;
import com.intellij.docker.agent.DockerAgentSourceType;
import com.intellij.docker.agent.settings.DockerEnvVarImpl;
import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe;
import com.intellij.docker.cli.executor.DockerCliImageBuilder;
import com.intellij.docker.deploymentSource.DockerComposeDeploymentSourceType;
import com.intellij.docker.deploymentSource.DockerImageDeploymentSourceType;
import com.intellij.docker.remoteRunRuntime.RemoteDockerApplicationRuntime;
import com.intellij.docker.remoteRunRuntime.RemoteDockerRuntime;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.impl.RunnerAndConfigurationSettingsImpl;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.mock.MockProject;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.remoteServer.configuration.deployment.DeploymentSource;
import com.intellij.remoteServer.impl.configuration.deployment.DeployToServerRunConfiguration;
import com.intellij.remoteServer.impl.runtime.deployment.DeploymentImpl;
import com.intellij.remoteServer.impl.runtime.deployment.DeploymentTaskImpl;
import com.intellij.remoteServer.runtime.Deployment;
import com.intellij.remoteServer.runtime.deployment.DeploymentRuntime;
import com.intellij.remoteServer.runtime.deployment.DeploymentStatus;
import com.intellij.remoteServer.runtime.deployment.ServerRuntimeInstance;
import com.intellij.remoteServer.util.AgentTaskExecutor;
import com.intellij.remoteServer.util.CloudApplicationRuntime;
import devtools.docker.DockerEngine;
import devtools.docker.EngineAgent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.*;

class DockerRuntimesTest {
  private static final String DOCKER_STUB = new File("../stubs/docker/docker").getAbsolutePath();

  private final EngineAgent myAgent = new EngineAgent();
  private final DockerCloudConfiguration myConfig = new DockerCloudConfiguration();
  private final DockerServerRuntimeInstance myServer =
    new DockerServerRuntimeInstance(myConfig, myAgent, Runnable::run, new AgentTaskExecutor());
  private final DockerRuntimesManagerImpl myManager = new DockerRuntimesManagerImpl(myConfig);
  private final List<DockerRuntimesManagerService.DockerRuntimesListener.Delta> myDeltas = new ArrayList<>();

  @AfterEach
  void disconnect() {
    myServer.disconnect();
  }

  private DockerRuntimesCache connect() {
    DockerRuntimesManagerService.getInstance(); // listens for connections from now on
    ApplicationManager.getApplication().getMessageBus().connect().subscribe(
      DockerRuntimesManagerService.DOCKER_RUNTIMES_MANAGER_TOPIC, new DockerRuntimesManagerService.DockerRuntimesListener() {
        @Override
        public void runtimesRefreshed(DockerRuntimesManagerService.DockerRuntimesManager manager,
                                      DockerRuntimesManagerService.DockerRuntimesListener.Delta delta) {
          if (manager == myManager) myDeltas.add(delta);
        }
      });
    return myManager.serverConnected(myServer);
  }

  @Test
  void runtimeTreeAndItsDeltasFollowTheEngine() throws Exception {
    DockerEngine engine = myAgent.engine;
    engine.pull("redis:7");
    DockerEngine.Container web = engine.create("redis:7", "web", Map.of(), List.of("sleep", "30"));
    DockerEngine.Container db = engine.create("redis:7", "shop-db-1",
                                              Map.of("com.docker.compose.project", "shop", "com.docker.compose.service", "db"),
                                              List.of("sleep", "30"));
    engine.start(db.id);
    DockerRuntimesCache cache = connect();

    List<CloudApplicationRuntime> tree = cache.refreshStructure(myAgent.getApplications());

    assertInstanceOf(DockerGroupRuntime.ContainersGroup.class, tree.get(0));
    assertInstanceOf(DockerGroupRuntime.ImagesGroup.class, tree.get(1));
    ComposeServiceRuntime service = (ComposeServiceRuntime)tree.stream().filter(r -> r instanceof ComposeServiceRuntime).findFirst().orElseThrow();
    assertEquals("shop", service.getParent().getComposeProjectName());
    assertEquals(db.id, service.getContainers()[0].getContainerId());
    assertSame(DockerRuntimesManagerService.ComposeServiceStatus.DEPLOYED, myManager.findComposeServiceStatus("shop", "db"));
    assertEquals(3, myDeltas.get(0).getNewRuntimes().size());
    DockerApplicationRuntime webRuntime = myDeltas.get(0).getNewRuntimes().stream()
      .filter(r -> web.id.equals(r.getContainerId())).findFirst().orElseThrow();
    assertInstanceOf(DockerGroupRuntime.ContainersGroup.class, webRuntime.getParent());

    engine.stop(db.id);
    engine.remove(web.id);
    cache.refreshStructure(myAgent.getApplications());

    DockerRuntimesManagerService.DockerRuntimesListener.Delta delta = myDeltas.get(1);
    assertEquals(List.of(db.id), delta.getStatusChanged().stream().map(DockerApplicationRuntime::getContainerId).toList());
    assertEquals(List.of(webRuntime), delta.getDeleted());
    assertTrue(delta.getNewRuntimes().isEmpty());
    assertSame(DockerRuntimesManagerService.ComposeServiceStatus.STOPPED, myManager.findComposeServiceStatus("shop", "db"));
  }

  @Test
  void deployOfAnImageStartsALabelledContainer() throws Exception {
    DockerDeploymentConfiguration configuration = new DockerDeploymentConfiguration();
    configuration.setTheOnlyImageTag("redis:7");
    configuration.setCommand("sleep 30");
    DockerDeploymentRuntime runtime = connect().createDeploymentRuntime(task(DockerImageDeploymentSourceType.getInstance().getSingletonSource(),
                                                                             configuration, new MockProject()));
    Callback callback = new Callback();

    runtime.deploy(callback, "Redis", false);

    assertSame(runtime, callback.succeeded.get(5, TimeUnit.SECONDS));
    assertInstanceOf(DockerDeployingDeploymentRuntime.class, callback.started);
    DockerEngine.Container container = myAgent.engine.findContainer(runtime.getContainerId());
    assertEquals("running", container.getState());
    assertEquals(Map.of("com.intellij.docker.source.run.configuration", "Redis"), container.labels);
    assertEquals(List.of("sleep", "30"), container.command);
    myAgent.engine.stop(container.id);
  }

  @Test
  void oneShotContainerGivesItsOutputAndIsRemoved() throws Exception {
    connect();
    myAgent.engine.pull("alpine:3");
    DockerAgentDeploymentConfig config = new DockerAgentDeploymentConfig.Adapter() {
      @Override
      public String[] getImageTags() {
        return new String[]{"alpine:3"};
      }

      @Override
      public String[] getCommand() {
        return new String[]{"sh", "-c", "echo out; echo err >&2; exit 3"};
      }

      @Override
      public String sourceType() {
        return DockerAgentSourceType.IMAGE.name();
      }
    };

    ProcessOutput output = RemoteDockerApplicationRuntime.create(RemoteDockerRuntime.create(myConfig, null), config).startAndGetOutput();

    assertEquals(3, output.getExitCode());
    assertEquals("out\n", output.getStdout());
    assertEquals("err\n", output.getStderr());
    assertTrue(myAgent.engine.getContainers().isEmpty());
  }

  @Test
  void composeUpRunsThroughTheCli(@TempDir Path dir) throws Exception {
    Path composeFile = Files.createDirectories(dir.resolve("My App")).resolve("docker-compose.yml");
    Files.writeString(composeFile, "services:\n  web:\n    image: nginx\n");
    Path log = dir.resolve("calls.log");
    myConfig.setDockerCliPath(DOCKER_STUB);
    DockerDeploymentConfiguration configuration = new DockerDeploymentConfiguration();
    configuration.setSourceFilePath(composeFile.toString());
    configuration.setServices(List.of("web"));
    configuration.setEnvVars(List.of(new DockerEnvVarImpl("DOCKER_STUB_LOG", log.toString())));
    ComposeDeploymentRuntime runtime =
      connect().createComposeRuntime(task(DockerComposeDeploymentSourceType.getInstance().getSingletonSource(), configuration, new MockProject()));
    Callback callback = new Callback();

    runtime.deploy(callback);

    assertSame(runtime, callback.succeeded.get(10, TimeUnit.SECONDS));
    assertEquals("myapp", runtime.getComposeProjectName());
    assertEquals(List.of("compose -f " + composeFile + " up -d --build web"), Files.readAllLines(log));
  }

  @Test
  void buildKitImageBuildReadsIdAndTag(@TempDir Path dir) throws Exception {
    myConfig.setDockerCliPath(DOCKER_STUB);
    DockerDeploymentConfiguration configuration = new DockerDeploymentConfiguration();
    configuration.setSourceFilePath("Dockerfile");
    configuration.setAllImageTagsJoined("app");
    configuration.setEnvVars(List.of(new DockerEnvVarImpl("DOCKER_STUB_LOG", dir.resolve("calls.log").toString())));
    MockProject project = new MockProject("p", dir.toString(), false);

    var result = newBuilder(project, configuration).build().get(10, TimeUnit.SECONDS);

    assertEquals(12, result.getId().length());
    assertEquals("app:latest", result.getTag());
    assertEquals(List.of("build -t app ."), Files.readAllLines(dir.resolve("calls.log")));

    configuration.setEnvVars(List.of(new DockerEnvVarImpl("DOCKER_STUB_EXIT", "2")));
    ExecutionException failure = assertThrows(ExecutionException.class, () -> newBuilder(project, configuration).build().get(10, TimeUnit.SECONDS));
    assertEquals("Image build failed with exit code 2", failure.getCause().getMessage());
  }

  private DockerCliImageBuilder newBuilder(MockProject project, DockerDeploymentConfiguration configuration) {
    return new DockerCliImageBuilder(project, new DockerTerminalPipe.WithTty("build", DockerApplicationRuntime.wrapIdeaLogger(
      com.intellij.openapi.diagnostic.Logger.getInstance(getClass()), false)), configuration, myConfig);
  }

  private static DeploymentTaskImpl<DockerDeploymentConfiguration> task(DeploymentSource source,
                                                                        DockerDeploymentConfiguration configuration,
                                                                        MockProject project) {
    DeployToServerRunConfiguration<DockerCloudConfiguration, DockerDeploymentConfiguration> runConfiguration =
      new DeployToServerRunConfiguration<>(project, null, "Redis");
    ExecutionEnvironment environment = new ExecutionEnvironment(DefaultRunExecutor.getRunExecutorInstance(),
                                                                new RunnerAndConfigurationSettingsImpl(runConfiguration), project);
    return new DeploymentTaskImpl<>(source, configuration, project, null, environment);
  }

  private static class Callback implements ServerRuntimeInstance.DeploymentOperationCallback {
    final CompletableFuture<DeploymentRuntime> succeeded = new CompletableFuture<>();
    volatile DeploymentRuntime started;

    @Override
    public void started(DeploymentRuntime deploymentRuntime) {
      started = deploymentRuntime;
    }

    @Override
    public Deployment succeeded(DeploymentRuntime deploymentRuntime) {
      succeeded.complete(deploymentRuntime);
      return new DeploymentImpl("deployment", null, DeploymentStatus.DEPLOYED, null, deploymentRuntime);
    }

    @Override
    public void errorOccurred(String errorMessage) {
      succeeded.completeExceptionally(new AssertionError(errorMessage));
    }
  }
}
