package com.intellij.docker.runtimes;

import com.intellij.docker.DockerCloudConfiguration;
import com.intellij.docker.DockerComposeRemoveImagesOnDown;
import com.intellij.docker.DockerDeploymentConfiguration;
import com.intellij.docker.DockerDeploymentStatus;
import com.intellij.docker.DockerServerRuntimeInstance;
import com.intellij.docker.agent.DockerAgentDeploymentConfig;
import com.intellij.docker.agent.DockerAgentSourceType;
import com.intellij.docker.agent.settings.DockerAgentContainerConfig;
import com.intellij.docker.agent.settings.DockerEnvVar;
import com.intellij.docker.agent.settings.DockerEnvVarImpl;
import com.intellij.docker.agent.settings.DockerPortBinding;
import com.intellij.docker.agent.settings.DockerVolumeBinding;
import com.intellij.docker.agent.terminal.communicator.ConsoleCommunicator;
import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe;
import com.intellij.docker.cli.executor.DockerCliImageBuilder;
import com.intellij.docker.deploymentSource.DockerComposeDeploymentSourceType;
import com.intellij.docker.deploymentSource.DockerImageDeploymentSourceType;
import com.intellij.docker.registry.DockerRepositoryModel;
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
import com.intellij.remoteServer.impl.runtime.ServerConnectionImpl;
import com.intellij.remoteServer.impl.runtime.deployment.DeploymentImpl;
import com.intellij.remoteServer.impl.runtime.deployment.DeploymentTaskImpl;
import com.intellij.remoteServer.runtime.ConnectionStatus;
import com.intellij.remoteServer.runtime.Deployment;
import com.intellij.remoteServer.runtime.deployment.DeploymentRuntime;
import com.intellij.remoteServer.runtime.deployment.DeploymentStatus;
import com.intellij.remoteServer.runtime.deployment.ServerRuntimeInstance;
import com.intellij.remoteServer.util.AgentTaskExecutor;
import com.intellij.remoteServer.util.CloudApplicationRuntime;
import devtools.docker.DockerEngine;
import devtools.docker.EngineAgent;
import org.jetbrains.annotations.NotNull;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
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
  @TempDir Path myDir;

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
  void composeUpRunsThroughTheCli() throws Exception {
    ComposeDeploymentRuntime runtime = deployCompose(connect(), "web");

    assertEquals("myapp", runtime.getComposeProjectName());
    assertEquals(List.of("compose -f " + composeFile() + " up -d --build web"), awaitLines(1));
  }

  @Test
  void composeRestartsItsOnlyServiceWhenItIsDeployed() throws Exception {
    DockerRuntimesCache cache = connect();
    deployCompose(cache, "web");
    DockerEngine.Container web = composeContainer("web");
    myAgent.engine.start(web.id);
    cache.refreshStructure(myAgent.getApplications());

    deployCompose(cache, "web");

    assertEquals("compose -f " + composeFile() + " restart web", awaitLines(2).get(1));
    myAgent.engine.stop(web.id);
  }

  @Test
  void composeDownOnUndeployForgetsTheDeployment() throws Exception {
    DockerRuntimesCache cache = connect();
    ComposeDeploymentRuntime runtime = deployCompose(cache);
    CompletableFuture<Void> undeployed = new CompletableFuture<>();

    runtime.undeploy(new DeploymentRuntime.UndeploymentTaskCallback() {
      @Override public void succeeded() { undeployed.complete(null); }
      @Override public void errorOccurred(String errorMessage) { undeployed.completeExceptionally(new AssertionError(errorMessage)); }
    });

    undeployed.get(10, TimeUnit.SECONDS);
    assertEquals("compose -f " + composeFile() + " down --volumes --remove-orphans --rmi local", awaitLines(2).get(1));
    assertNotSame(runtime, cache.createComposeRuntime(composeTask()));
  }

  @Test
  void composeStopsAllServicesOrOne() throws Exception {
    DockerRuntimesCache cache = connect();
    ComposeDeploymentRuntime runtime = deployCompose(cache);
    composeContainer("web");
    composeContainer("db");
    cache.refreshStructure(myAgent.getApplications());

    runtime.stopAllServices().get(10, TimeUnit.SECONDS);
    runtime.findService("web").stopService();

    assertEquals(List.of("compose -f " + composeFile() + " stop db web", "compose -f " + composeFile() + " stop web"), awaitLines(3).subList(1, 3));
  }

  private Path composeFile() {
    return myDir.resolve("My App").resolve("docker-compose.yml");
  }

  private DockerEngine.Container composeContainer(String service) {
    myAgent.engine.pull("nginx");
    return myAgent.engine.create("nginx", "myapp-" + service + "-1",
                                 Map.of("com.docker.compose.project", "myapp", "com.docker.compose.service", service), List.of("sleep", "30"));
  }

  private DeploymentTaskImpl<DockerDeploymentConfiguration> composeTask(String... services) throws IOException {
    if (!Files.exists(composeFile())) {
      Files.writeString(Files.createDirectories(composeFile().getParent()).resolve("docker-compose.yml"), "services:\n  web:\n    image: nginx\n");
    }
    myConfig.setDockerCliPath(DOCKER_STUB);
    DockerDeploymentConfiguration configuration = new DockerDeploymentConfiguration();
    configuration.setSourceFilePath(composeFile().toString());
    configuration.setServices(List.of(services));
    configuration.setRemoveVolumesOnComposeDown(true);
    configuration.setRemoveImagesOnComposeDown(DockerComposeRemoveImagesOnDown.LOCAL);
    configuration.setEnvVars(List.of(new DockerEnvVarImpl("DOCKER_STUB_LOG", myDir.resolve("calls.log").toString())));
    return task(DockerComposeDeploymentSourceType.getInstance().getSingletonSource(), configuration, new MockProject());
  }

  private ComposeDeploymentRuntime deployCompose(DockerRuntimesCache cache, String... services) throws Exception {
    ComposeDeploymentRuntime runtime = cache.createComposeRuntime(composeTask(services));
    Callback callback = new Callback();
    runtime.deploy(callback);
    assertSame(runtime, callback.succeeded.get(10, TimeUnit.SECONDS));
    return runtime;
  }

  /** The CLI stand-in's calls, once there are as many. */
  private List<String> awaitLines(int count) throws Exception {
    Path log = myDir.resolve("calls.log");
    for (int i = 0; i < 500 && (!Files.exists(log) || Files.readAllLines(log).size() < count); i++) Thread.sleep(10);
    return Files.readAllLines(log);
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

  private DockerApplicationRuntime runtimeOf(DockerRuntimesCache cache, String uniqueName, ServerConnectionImpl<?> connection) {
    DockerApplicationRuntime runtime = (DockerApplicationRuntime)cache.refreshStructure(myAgent.getApplications()).stream()
      .filter(r -> uniqueName.equals(r.getApplicationName())).findFirst().orElseThrow();
    runtime.setDeploymentModel(new DeploymentImpl(uniqueName, connection, DeploymentStatus.DEPLOYED, null, runtime));
    return runtime;
  }

  @Test
  void pullingAnImageBringsItIntoTheEngine() throws Exception {
    DockerGroupRuntime.ImagesGroup images = (DockerGroupRuntime.ImagesGroup)connect().refreshStructure(myAgent.getApplications()).get(1);

    BlockingQueue<byte[]> progress = images.asyncPullImage("redis").get(5, TimeUnit.SECONDS);

    DockerEngine.Image image = myAgent.engine.findImage("redis:latest");
    assertEquals("{\"status\":\"Digest: sha256:" + image.id + "\"}", new String(progress.take(), StandardCharsets.UTF_8));
  }

  @Test
  void containerIsAttachedStartedStoppedAndDeleted() throws Exception {
    myAgent.engine.pull("alpine:3");
    DockerEngine.Container container = myAgent.engine.create("alpine:3", "web", Map.of(), List.of("sh", "-c", "echo hi; exec sleep 30"));
    ServerConnectionImpl<?> connection = new ServerConnectionImpl<>(null);
    connection.setStatus(ConnectionStatus.CONNECTED);
    DockerApplicationRuntime runtime = runtimeOf(connect(), container.id, connection);
    Deployment deployment = runtime.getDeploymentModel();

    DockerTerminalPipe attached = runtime.attach().get(5, TimeUnit.SECONDS);
    runtime.startContainer();
    assertEquals("hi", new BufferedReader(new InputStreamReader(attached.getTerminalOutput(), StandardCharsets.UTF_8)).readLine());
    assertEquals("running", container.getState());
    assertEquals(DockerDeploymentStatus.STARTED.getCustomText(), deployment.getStatusText());

    runtime.stopContainer();
    assertEquals("exited", container.getState());
    assertSame(DockerDeploymentStatus.STOPPED.getStatus(), deployment.getStatus());

    runtime.deleteContainer();
    assertNull(myAgent.engine.findContainer(container.id));
    assertSame(DeploymentStatus.NOT_DEPLOYED, deployment.getStatus());
    assertEquals(List.of(container.id), connection.getDisposedLogs());
  }

  @Test
  void imageGivesAContainerAndIsDeleted() throws Exception {
    DockerEngine.Image image = myAgent.engine.pull("alpine:3");
    DockerApplicationRuntime runtime = runtimeOf(connect(), image.id, null);

    String containerId = runtime.createContainer().get(5, TimeUnit.SECONDS);
    assertEquals(image.id, myAgent.engine.findContainer(containerId).imageId);

    myAgent.engine.remove(containerId);
    runtime.deleteImage();
    assertTrue(myAgent.engine.getImages().isEmpty());
    assertSame(DeploymentStatus.NOT_DEPLOYED, runtime.getDeploymentModel().getStatus());
  }

  @Test
  void runningContainerIsInspectedAndRunsCommands() throws Exception {
    myAgent.engine.pull("alpine:3");
    DockerEngine.Container container = myAgent.engine.create("alpine:3", "web", Map.of(), List.of("sleep", "30"));
    myAgent.engine.start(container.id);
    DockerApplicationRuntime runtime = runtimeOf(connect(), container.id, null);

    assertTrue(runtime.inspectJson().get(5, TimeUnit.SECONDS).contains("\"Id\": \"" + container.id + "\""));
    assertTrue(runtime.processesJson().get(5, TimeUnit.SECONDS).contains("\"" + container.getProcess().pid() + "\""));
    assertEquals("out\n", new String(runtime.captureExecOutput(new String[]{"echo", "out"}, false).get(5, TimeUnit.SECONDS), StandardCharsets.UTF_8));
    assertEquals("a  b\n", new String(runtime.exec("echo \"a  b\"").get(5, TimeUnit.SECONDS).getTerminalOutput().readAllBytes(), StandardCharsets.UTF_8));
    myAgent.engine.stop(container.id);
  }

  @Test
  void logOfAnEndedContainerIsShown() throws Exception {
    myAgent.engine.pull("alpine:3");
    DockerEngine.Container container = myAgent.engine.create("alpine:3", "web", Map.of(), List.of("echo", "logged"));
    myAgent.engine.start(container.id);
    container.waitForExit();
    DockerApplicationRuntime runtime = runtimeOf(connect(), container.id, null);
    StringBuilder console = new StringBuilder();
    CompletableFuture<Void> closed = new CompletableFuture<>();

    runtime.showLog().get(5, TimeUnit.SECONDS).attachCommunicator(new ConsoleCommunicator() {
      @Override public void print(@NotNull String s) { console.append(s); }
      @Override public void printHyperlink(@NotNull String url) { }
      @Override public void printHyperlink(@NotNull String text, @NotNull Runnable action) { }
      @Override public void clear() { }
      @Override public void scrollTo(int offset) { }
      @Override public void close() { closed.complete(null); }
    });

    closed.get(5, TimeUnit.SECONDS);
    assertEquals("logged\n", console.toString());
  }

  @Test
  void updatedContainerReplacesTheRuntimesOne() throws Exception {
    myAgent.engine.pull("alpine:3");
    DockerEngine.Container old = myAgent.engine.create("alpine:3", "web", Map.of(), List.of("sleep", "30"), List.of("A=1"), null, null);
    myAgent.engine.start(old.id);
    DockerApplicationRuntime runtime = runtimeOf(connect(), old.id, null);

    runtime.updateContainer(new DockerAgentContainerConfig() {
      @Override public String getId() { return old.id; }
      @Override public DockerEnvVar[] getEnvVars() { return new DockerEnvVar[]{new DockerEnvVarImpl("B", "2")}; }
      @Override public DockerPortBinding[] getPortBindings() { return new DockerPortBinding[0]; }
      @Override public DockerVolumeBinding[] getVolumeBindings() { return new DockerVolumeBinding[0]; }
    }).get(5, TimeUnit.SECONDS);

    DockerEngine.Container updated = myAgent.engine.findContainer(runtime.getContainerId());
    assertNotEquals(old.id, updated.id);
    assertNull(myAgent.engine.findContainer(old.id));
    assertEquals(List.of("B=2"), updated.env);
    assertEquals("running", updated.getState());
    myAgent.engine.stop(updated.id);
  }

  @Test
  void imageIsPushedUnderTheRepositoryTag() {
    DockerEngine.Image image = myAgent.engine.pull("app:1");
    DockerApplicationRuntime runtime = runtimeOf(connect(), image.id, null);

    runtime.pushImage(new MockProject(), new DockerRepositoryModel(null, "app", "1"));

    assertEquals("push app:1", myAgent.engine.getCalls().get(myAgent.engine.getCalls().size() - 1));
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
