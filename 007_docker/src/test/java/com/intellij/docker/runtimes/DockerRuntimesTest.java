/*
 * Runs the Docker integration end to end against the DockerEngine held by the application's
 * DockerAgent service and the docker executable under ../stubs/docker. A test instance registers a
 * RemoteServer whose DockerCloudConfiguration points at both, and it opens a connection through
 * ServerConnectionManager; a message-bus listener keeps the refresh deltas for that
 * configuration's manager. Run configurations are made with DockerRunConfigurationCreator,
 * executed, and then polled by awaitDeployment until they leave DEPLOYING. Assertions read the
 * engine's state, its call list, and the calls.log file that the DOCKER_STUB_LOG variable names.
 * The teardown after each test disconnects, unregisters the server and empties the engine, which
 * lives on between test instances.
 */
package com.intellij.docker.runtimes;

import com.intellij.docker.DockerCloudConfiguration;
import com.intellij.docker.DockerCloudType;
import com.intellij.docker.DockerComposeRemoveImagesOnDown;
import com.intellij.docker.DockerDeploymentConfiguration;
import com.intellij.docker.DockerDeploymentStatus;
import com.intellij.docker.DockerRunConfigurationCreator;
import com.intellij.docker.agent.DockerAgent;
import com.intellij.docker.agent.DockerAgentDeploymentConfig;
import com.intellij.docker.agent.DockerAgentSourceType;
import com.intellij.docker.agent.settings.DockerAgentContainerConfig;
import com.intellij.docker.agent.settings.DockerEnvVar;
import com.intellij.docker.agent.settings.DockerEnvVarImpl;
import com.intellij.docker.agent.settings.DockerPortBinding;
import com.intellij.docker.agent.settings.DockerVolumeBinding;
import com.intellij.docker.agent.terminal.communicator.ConsoleCommunicator;
import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe;
import com.intellij.docker.cli.executor.CliExecutor;
import com.intellij.docker.debug.DockerBeforeRunTask;
import com.intellij.docker.debug.DockerBeforeRunTaskProvider;
import com.intellij.docker.deployment.DockerRunConfig;
import com.intellij.docker.deploymentSource.DockerComposeDeploymentSourceType;
import com.intellij.docker.deploymentSource.DockerFileDeploymentSourceType;
import com.intellij.docker.deploymentSource.DockerImageDeploymentSourceType;
import com.intellij.docker.deploymentSource.DockerSingletonDeploymentSourceType;
import com.intellij.docker.registry.DockerRepositoryModel;
import com.intellij.docker.remoteDebug.RemoteServerRequest;
import com.intellij.docker.remoteDebug.RemoteServerRequestAdapterFactory;
import com.intellij.docker.remoteRunRuntime.RemoteDockerApplicationRuntime;
import com.intellij.docker.remoteRunRuntime.RemoteDockerRuntime;
import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.execution.remote.RemoteConfiguration;
import com.intellij.execution.remote.RemoteConfigurationType;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.mock.MockProject;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.remoteServer.ServerType;
import com.intellij.remoteServer.configuration.RemoteServer;
import com.intellij.remoteServer.configuration.RemoteServersManager;
import com.intellij.remoteServer.impl.runtime.ServerConnectionImpl;
import com.intellij.remoteServer.runtime.Deployment;
import com.intellij.remoteServer.runtime.ServerConnection;
import com.intellij.remoteServer.runtime.ServerConnectionManager;
import com.intellij.remoteServer.runtime.deployment.DeploymentRuntime;
import com.intellij.remoteServer.runtime.deployment.DeploymentStatus;
import devtools.docker.DockerEngine;
import devtools.docker.EngineAgent;
import kotlin.Unit;
import org.jetbrains.annotations.NotNull;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.*;

/** The Docker jobs as the program joins them: a server connected through its registered type, run configurations run. */
class DockerRuntimesTest {
  /**
   * Resolved against the working directory once, when the class loads, so the tests depend on
   * being run from a directory that has ../stubs/docker beside it.
   */
  private static final String DOCKER_STUB = new File("../stubs/docker/docker").getAbsolutePath();

  /**
   * The application service for the DockerAgent interface is cast to EngineAgent; a service of any
   * other class would throw ClassCastException while the instance is constructed.
   */
  private final EngineAgent myAgent = (EngineAgent)ApplicationManager.getApplication().getService(DockerAgent.class);
  /**
   * Shared by all test instances because it comes from an application-level service; disconnect()
   * empties it after every test.
   */
  private final DockerEngine myEngine = myAgent.engine;
  private final DockerCloudConfiguration myConfig = new DockerCloudConfiguration();
  /**
   * Registered in the constructor and removed in disconnect(); its configuration is the same
   * myConfig object that the listener compares managers against.
   */
  private final RemoteServer<DockerCloudConfiguration> myServer = new RemoteServer<>() {
    @Override public String getName() { return "Local Docker"; }
    @Override public ServerType<DockerCloudConfiguration> getType() { return DockerCloudType.getInstance(); }
    @Override public DockerCloudConfiguration getConfiguration() { return myConfig; }
  };
  /**
   * Final and made once per test instance in the constructor; connect() and the deployment helpers
   * all go through it.
   */
  private final ServerConnection<?> myConnection;
  /**
   * Created lazily by runConfiguration or debugStepLetsTheDebuggerStart, so the configurations
   * made in one test share a project whose base path is that test's temporary directory.
   */
  private MockProject myProject;
  /**
   * Appended to by the listener that the constructor subscribes; tests read the last entry after a
   * refresh.
   */
  private final List<DockerRuntimesManagerService.DockerRuntimesListener.Delta> myDeltas = new ArrayList<>();
  /**
   * JUnit gives every test a fresh directory, which is why deployCompose writes its files only
   * when they are absent and why calls.log starts empty.
   */
  @TempDir Path myDir;

  /**
   * Runs once, before any instance exists, and so before the field initializers call
   * ApplicationManager and DockerCloudType.
   */
  @BeforeAll
  static void loadPlugins() {
    PluginManagerCore.loadPlugins();
  }

  /**
   * The CLI path and API URL are set before addServer and getOrCreateConnection, so the connection
   * is made for a configuration that already points at the engine.
   */
  DockerRuntimesTest() {
    myConfig.setDockerCliPath(DOCKER_STUB);
    myConfig.setApiUrl(myEngine.getApiUrl());
    RemoteServersManager.getInstance().addServer(myServer);
    myConnection = ServerConnectionManager.getInstance().getOrCreateConnection(myServer);
    ApplicationManager.getApplication().getMessageBus().connect().subscribe(
      DockerRuntimesManagerService.DOCKER_RUNTIMES_MANAGER_TOPIC, new DockerRuntimesManagerService.DockerRuntimesListener() {
        @Override
        public void runtimesRefreshed(DockerRuntimesManagerService.DockerRuntimesManager manager,
                                      DockerRuntimesManagerService.DockerRuntimesListener.Delta delta) {
          // getOrCreateManager(myConfig) is compared by identity; deltas from managers of other
          // configurations are dropped.
          if (manager == DockerRuntimesManagerService.getInstance().getOrCreateManager(myConfig)) myDeltas.add(delta);
        }
      });
  }

  /**
   * Containers are stopped before being removed, and images are removed only after every container
   * is gone. This leaves the shared engine with no containers and no images, which assertions such
   * as getContainers().isEmpty() in later tests rely on.
   */
  @AfterEach
  void disconnect() {
    myConnection.disconnect();
    RemoteServersManager.getInstance().removeServer(myServer);
    for (DockerEngine.Container container : myEngine.getContainers()) {
      myEngine.stop(container.id);
      myEngine.remove(container.id);
    }
    for (DockerEngine.Image image : myEngine.getImages()) myEngine.removeImage(image.id);
  }

  /**
   * Fails with a TimeoutException if connecting takes more than 10 seconds.
   */
  private void connect() throws Exception {
    myConnection.connect().get(10, TimeUnit.SECONDS);
  }

  /** The runtime of the server's deployment with the name, once connected. */
  private DockerApplicationRuntime runtimeOf(String name) throws Exception {
    connect();
    // Deployments are named by container or image id; orElseThrow raises NoSuchElementException
    // when none matches. Every call connects again before the lookup.
    return (DockerApplicationRuntime)myConnection.getDeployments().stream().filter(d -> d.getName().equals(name)).findFirst().orElseThrow().getRuntime();
  }

  @Test
  void connectingMapsTheEngineOntoTheRuntimeTreeAndFollowsIt() throws Exception {
    // web is created but never started, while db carries the two compose labels and is started, so
    // the runtime tree has to place the same image under two different parents.
    myEngine.pull("redis:7");
    DockerEngine.Container web = myEngine.create("redis:7", "web", Map.of(), List.of("sleep", "30"));
    DockerEngine.Container db = myEngine.create("redis:7", "shop-db-1",
                                                Map.of("com.docker.compose.project", "shop", "com.docker.compose.service", "db"),
                                                List.of("sleep", "30"));
    myEngine.start(db.id);

    // The label values become the tree: project "shop" is the service's parent, and service "db"
    // is the container's parent.
    ComposeServiceRuntime service = (ComposeServiceRuntime)runtimeOf(db.id).getParent();
    assertEquals("shop", service.getParent().getComposeProjectName());
    DockerRuntimesManagerService.DockerRuntimesManager manager = DockerRuntimesManagerService.getInstance().getActiveManager();
    assertSame(DockerRuntimesManagerService.ComposeServiceStatus.DEPLOYED, manager.findComposeServiceStatus("shop", "db"));
    DockerApplicationRuntime webRuntime = runtimeOf(web.id);
    // With no compose labels, web falls into the plain containers group.
    assertInstanceOf(DockerGroupRuntime.ContainersGroup.class, webRuntime.getParent());
    // The deployment name is the container id, whereas the presentable name is the container name
    // given at creation.
    assertEquals("web", myConnection.getDeployments().stream().filter(d -> d.getName().equals(web.id)).findFirst().orElseThrow().getPresentableName());

    myEngine.stop(db.id);
    myEngine.remove(web.id);
    // Recomputing deployments after the engine changed is what fires runtimesRefreshed and adds
    // the delta read below.
    myConnection.computeDeployments().get(10, TimeUnit.SECONDS);

    // Only the last delta matters; it has to report db as changed, because it was stopped, and the
    // very web runtime object fetched earlier as deleted.
    DockerRuntimesManagerService.DockerRuntimesListener.Delta delta = myDeltas.get(myDeltas.size() - 1);
    assertEquals(List.of(db.id), delta.getStatusChanged().stream().map(DockerApplicationRuntime::getContainerId).toList());
    assertEquals(List.of(webRuntime), delta.getDeleted());
    assertSame(DockerRuntimesManagerService.ComposeServiceStatus.STOPPED, manager.findComposeServiceStatus("shop", "db"));
    assertTrue(myConnection.getDeployments().stream().noneMatch(d -> d.getName().equals(web.id)));
  }

  @Test
  void runningADockerfileConfigurationBuildsWithBuildKitAndStartsTheContainer() throws Exception {
    // A Dockerfile with only a FROM line, so the image is alpine with nothing added.
    Files.writeString(myDir.resolve("Dockerfile"), "FROM alpine\n");
    // The tag "app" with no tag part is looked up below as "app:latest", and the command string
    // "sleep 30" ends up as the two-element list ["sleep", "30"].
    RunnerAndConfigurationSettings settings = runConfiguration(DockerFileDeploymentSourceType.getInstance(), "Dockerfile", configuration -> {
      configuration.setAllImageTagsJoined("app");
      configuration.setCommand("sleep 30");
      configuration.setBuildKitEnabled(true);
    });

    Deployment deployment = awaitDeployment(settings.getName());

    assertSame(DeploymentStatus.DEPLOYED, deployment.getStatus(), deployment.getStatusText());
    DockerEngine.Image image = myEngine.findImage("app:latest");
    DockerEngine.Container container = myEngine.findContainer(((DockerDeploymentRuntime)deployment.getRuntime()).getContainerId());
    assertEquals(image.id, container.imageId);
    assertEquals("running", container.getState());
    assertEquals(List.of("sleep", "30"), container.command);
    // The only label on the container is the one naming the run configuration that started it.
    assertEquals(Map.of("com.intellij.docker.source.run.configuration", settings.getName()), container.labels);
    // calls.log exists because runConfiguration put DOCKER_STUB_LOG in the configuration's
    // environment; its first line is the build call.
    assertEquals("build -t app .", Files.readAllLines(myDir.resolve("calls.log")).get(0));
  }

  @Test
  void failedBuildKitBuildFailsTheDeployment() throws Exception {
    Files.writeString(myDir.resolve("Dockerfile"), "FROM alpine\n");
    RunnerAndConfigurationSettings settings = runConfiguration(DockerFileDeploymentSourceType.getInstance(), "Dockerfile", configuration -> {
      configuration.setBuildKitEnabled(true);
      // setEnvVars replaces the list that runConfiguration had set, so this configuration carries
      // only DOCKER_STUB_EXIT; its value, 2, reappears as the exit code in the status text below.
      configuration.setEnvVars(List.of(new DockerEnvVarImpl("DOCKER_STUB_EXIT", "2")));
    });

    Deployment deployment = awaitDeployment(settings.getName());

    assertSame(DeploymentStatus.NOT_DEPLOYED, deployment.getStatus());
    assertEquals("Image build failed with exit code 2", deployment.getStatusText());
    assertTrue(myEngine.getContainers().isEmpty());
  }

  @Test
  void containerRunsTheDockerfilesEntrypointAndCommandOrTheConfigurations() throws Exception {
    // The image has the exec-form ENTRYPOINT ["sh", "-c"] and CMD ["exec sleep 30"], which the
    // first configuration should concatenate into one command.
    Files.writeString(myDir.resolve("Dockerfile"), "FROM alpine\nENTRYPOINT [\"sh\", \"-c\"]\nCMD [\"exec sleep 30\"]\n");
    RunnerAndConfigurationSettings fromFile = runConfiguration(DockerFileDeploymentSourceType.getInstance(), "Dockerfile", c -> { });
    // Setting both the entrypoint and the command replaces both of the image's: the result is
    // ["sleep", "31"], with nothing taken from the Dockerfile.
    RunnerAndConfigurationSettings withEntrypoint = runConfiguration(DockerFileDeploymentSourceType.getInstance(), "Dockerfile", c -> {
      c.setEntrypoint("sleep");
      c.setCommand("31");
    });

    for (RunnerAndConfigurationSettings settings : List.of(fromFile, withEntrypoint)) {
      Deployment deployment = awaitDeployment(settings.getName());
      DockerEngine.Container container = myEngine.findContainer(((DockerDeploymentRuntime)deployment.getRuntime()).getContainerId());
      assertEquals(settings == fromFile ? List.of("sh", "-c", "exec sleep 30") : List.of("sleep", "31"), container.command);
      // The container's log is the failure message, so a container that failed to start shows why.
      assertNotNull(container.getProcess(), container.getLog().toString());
    }
  }

  @Test
  void runningAComposeConfigurationUpsItsServicesInTheEngine() throws Exception {
    Deployment deployment = deployCompose();

    ComposeDeploymentRuntime runtime = (ComposeDeploymentRuntime)deployment.getRuntime();
    // The project name comes from the compose file's directory, "My App": lowercased and with the
    // space dropped, it becomes "myapp", which also prefixes the container names such as
    // myapp-web-1.
    assertEquals("myapp", runtime.getComposeProjectName());
    DockerEngine.Container web = myEngine.findContainer("myapp-web-1");
    assertEquals("running", web.getState());
    assertEquals(List.of("sh", "-c", "echo up; exec sleep 30"), web.command);
    assertEquals("running", myEngine.findContainer("myapp-db-1").getState());
    // With no services selected, the logged call names none, so compose brings up every service
    // and rebuilds db.
    assertEquals("compose -f " + composeFile() + " up -d --build", lastCall());

    // findService sees the service containers only after the deployments have been recomputed.
    myConnection.computeDeployments().get(10, TimeUnit.SECONDS);
    assertEquals(web.id, runtime.findService("web").getContainers()[0].getContainerId());
  }

  @Test
  void composeServiceRunsItsDockerfilesCommandAndItsEntrypointReplacesTheImages() throws Exception {
    // "app" sits next to docker-compose.yml and serves as the build context named in the compose
    // file below.
    Path app = Files.createDirectories(composeFile().resolveSibling("app"));
    // A shell-form CMD, so the built image's command becomes /bin/sh -c followed by the whole
    // string, as asserted for web.
    Files.writeString(app.resolve("App.Dockerfile"), "FROM alpine\nCMD echo built; exec sleep 30\n");
    Files.writeString(myDir.resolve("Tool.Dockerfile"), "FROM alpine\nENTRYPOINT [\"echo\"]\nCMD [\"image\"]\n");
    // tool is built before compose runs; its ENTRYPOINT echo and CMD image are both dropped once
    // the compose entrypoint replaces them.
    myEngine.build(List.of("tool"), myDir.resolve("Tool.Dockerfile"));
    Files.writeString(composeFile(), """
      services:
        web:
          build:
            context: app
            dockerfile: App.Dockerfile
        tool:
          image: tool
          entrypoint: sh -c "echo replaced; exec sleep 30"
      """);

    // composeFile() already exists at this point, so deployCompose keeps this file instead of
    // writing its default one.
    deployCompose();

    DockerEngine.Container web = myEngine.findContainer("myapp-web-1");
    assertEquals(List.of("/bin/sh", "-c", "echo built; exec sleep 30"), web.command);
    // The first log line proves that the built CMD actually ran.
    assertEquals("built", web.awaitLog(0).get(0).text());
    assertEquals(List.of("sh", "-c", "echo replaced; exec sleep 30"), myEngine.findContainer("myapp-tool-1").command);
  }

  @Test
  void composeRestartsItsOnlyServiceWhenItIsDeployed() throws Exception {
    deployCompose();
    DockerEngine.Container web = myEngine.findContainer("myapp-web-1");
    // Recomputing makes the runtime aware of the running web container before the single-service
    // deploy.
    myConnection.computeDeployments().get(10, TimeUnit.SECONDS);

    // A second deployment that names only web uses the existing project, and this becomes a
    // restart of web rather than an up.
    deployCompose("web");

    assertEquals("compose -f " + composeFile() + " restart web", lastCall());
    // The same Container object means the restart kept the container; the engine records a stop
    // followed by a start of that id.
    assertSame(web, myEngine.findContainer("myapp-web-1"));
    assertEquals(List.of("stop " + web.id, "start " + web.id), lastCalls(2));
    assertEquals("running", web.getState());
  }

  @Test
  void composeStopsAllServicesOrOne() throws Exception {
    ComposeDeploymentRuntime runtime = (ComposeDeploymentRuntime)deployCompose().getRuntime();
    myConnection.computeDeployments().get(10, TimeUnit.SECONDS);

    runtime.findService("web").stopService();
    // stopService returns without waiting, so the state is polled up to 500 times at 10 ms each,
    // about 5 seconds.
    for (int i = 0; i < 500 && !"exited".equals(myEngine.findContainer("myapp-web-1").getState()); i++) Thread.sleep(10);
    assertEquals("running", myEngine.findContainer("myapp-db-1").getState());

    runtime.stopAllServices().get(10, TimeUnit.SECONDS);
    assertEquals("exited", myEngine.findContainer("myapp-db-1").getState());
    // The logged stop names both services, db before web, although the compose file lists web
    // first.
    assertEquals("compose -f " + composeFile() + " stop db web", lastCall());
  }

  @Test
  void composeDownOnUndeployRemovesTheContainersAndForgetsTheDeployment() throws Exception {
    Deployment deployment = deployCompose();
    ComposeDeploymentRuntime runtime = (ComposeDeploymentRuntime)deployment.getRuntime();
    // The callback's two outcomes are turned into one future: success completes it, and an error
    // fails it with the message.
    CompletableFuture<Void> undeployed = new CompletableFuture<>();

    runtime.undeploy(new DeploymentRuntime.UndeploymentTaskCallback() {
      @Override public void succeeded() { undeployed.complete(null); }
      @Override public void errorOccurred(String errorMessage) { undeployed.completeExceptionally(new AssertionError(errorMessage)); }
    });

    undeployed.get(10, TimeUnit.SECONDS);
    // --volumes and --rmi local come from the removeVolumes and removeImages settings that
    // deployCompose sets; --remove-orphans appears as well.
    assertEquals("compose -f " + composeFile() + " down --volumes --remove-orphans --rmi local", lastCall());
    assertTrue(myEngine.getContainers().isEmpty());
    // --rmi local removes images without a custom tag, so db's built image myapp-db goes while the
    // pulled alpine:3 stays.
    assertNull(myEngine.findImage("myapp-db"));
    assertNotNull(myEngine.findImage("alpine:3"));
    // After down the deployment is forgotten, and a new deploy yields a new runtime object.
    assertNotSame(runtime, deployCompose().getRuntime());
  }

  @Test
  void composeDeployFailsWithTheCommandsExitCode() throws Exception {
    // Writes the same path that composeFile() returns, with a service that has neither an image
    // nor a build, so compose cannot start it.
    Files.writeString(Files.createDirectories(composeFile().getParent()).resolve("docker-compose.yml"), "services:\n  web: {}\n");
    // Path.resolve with an absolute path returns that path, so the absolute compose file name
    // passes unchanged through runConfiguration.
    RunnerAndConfigurationSettings settings = runConfiguration(DockerComposeDeploymentSourceType.getInstance(), composeFile().toString(), c -> { });

    Deployment deployment = awaitDeployment(settings.getName());

    assertSame(DeploymentStatus.NOT_DEPLOYED, deployment.getStatus());
    assertTrue(deployment.getStatusText().endsWith("Process finished with exit code 1"), deployment.getStatusText());
  }

  @Test
  void cliProcessGetsALargeInputWhileItsOutputIsRead() {
    // 1 << 20 is 1,048,576 characters, enough to fill the process's pipes if its output went
    // unread while the input was written.
    String input = "x".repeat(1 << 20);
    // StringBuffer because the output callback runs on a reader thread rather than the test
    // thread.
    StringBuffer output = new StringBuffer();
    // await joins the exit thread, which itself waits for both reader threads, so all output has
    // been appended when it returns. The preemptive timeout turns a hang into a failure after 10
    // seconds.
    assertTimeoutPreemptively(Duration.ofSeconds(10), () -> new CliExecutor("cat").execAsync(
      List.of(), Map.of(), err -> Unit.INSTANCE, out -> { output.append(out); return Unit.INSTANCE; }, code -> Unit.INSTANCE,
      null, input, true).await());
    assertEquals(input, output.toString());
  }

  @Test
  void debugStepWithTheHealthCheckAsksThatTheImageTargetsContainerStillRuns() throws Exception {
    // The image must be present before the step runs the configuration that targets it.
    myEngine.pull("alpine:3");
    // Owns the extra listener's bus connection so it can be dropped in the finally block below.
    Disposable testDisposable = Disposer.newDisposable();
    // a command that ends has ended by the time the step has refreshed the runtimes
    ApplicationManager.getApplication().getMessageBus().connect(testDisposable).subscribe(
      DockerRuntimesManagerService.DOCKER_RUNTIMES_MANAGER_TOPIC, new DockerRuntimesManagerService.DockerRuntimesListener() {
        @Override
        public void runtimesRefreshed(DockerRuntimesManagerService.DockerRuntimesManager manager,
                                      DockerRuntimesManagerService.DockerRuntimesListener.Delta delta) {
          // "sh -c \"exit 3\"" is parsed into ["sh", "-c", "exit 3"], so contains matches the
          // element "exit 3" exactly; the listener spins until such containers have exited.
          myEngine.getContainers().stream().filter(c -> c.command.contains("exit 3")).forEach(c -> {
            while (!"exited".equals(c.getState())) Thread.onSpinWait();
          });
        }
      });
    try {
      // A container running sleep 30 is still running at the check, so the step lets the debugger
      // start; the second command exits at once, so it does not.
      assertTrue(debugStepLetsTheDebuggerStart("sleep 30"));
      assertFalse(debugStepLetsTheDebuggerStart("sh -c \"exit 3\""));
    }
    finally {
      // Disposing the connection unsubscribes the spinning listener, so it cannot block refreshes
      // in later code.
      Disposer.dispose(testDisposable);
    }
  }

  /**
   * Runs the Docker step (the health check on) of a new debug configuration through the registered provider; its target
   * is an image run configuration with the command. Whether the debugger may start.
   */
  private boolean debugStepLetsTheDebuggerStart(String command) {
    // The target is created from the image type's singleton source, without any file.
    if (myProject == null) myProject = new MockProject("p", myDir.toString(), false);
    DockerDeploymentConfiguration configuration = new DockerDeploymentConfiguration();
    configuration.setAllImageTagsJoined("alpine:3");
    configuration.setCommand(command);
    RunnerAndConfigurationSettings target = new DockerRunConfigurationCreator(myProject)
      .createConfiguration(DockerImageDeploymentSourceType.getInstance().getSingletonSource(), configuration, myServer);
    RunnerAndConfigurationSettings debug = RunManager.getInstance(myProject).createConfiguration("debug", RemoteConfigurationType.class);
    DockerBeforeRunTaskProvider provider = DockerBeforeRunTaskProvider.getInstance(myProject);
    DockerBeforeRunTask task = provider.createTask(debug.getConfiguration());
    // The target is the run configuration unwrapped from the Docker settings, not the settings
    // object itself.
    task.setTargetRunConfig(new DockerBeforeRunTask.TargetRunConfig(DockerRunConfig.Wrapper.wrapIfDocker(target).getConfig()));
    // The data context answers null for every key, so the step runs with only the configuration
    // and the environment.
    return provider.executeTask(dataId -> null, debug.getConfiguration(),
                                new ExecutionEnvironment(DefaultRunExecutor.getRunExecutorInstance(), debug, myProject), task);
  }

  /** The debug configurations whose Docker step the tests run: the host's remote debug configurations, with no port. */
  public static final class DebugAdapter extends RemoteServerRequestAdapterFactory {
    /**
     * Handles RemoteConfiguration, the class of the debug configurations created above.
     */
    public DebugAdapter() {
      super(RemoteConfiguration.class);
    }

    /**
     * A request with the builder's defaults and no command-line handling or binding of its own.
     */
    @Override public RemoteServerRequest createAdapter() { return new RemoteServerRequest.Builder().build(); }
    @Override public CommandLineAdjuster recognizeCommandLine(@NotNull String commandLine) { return null; }
    @Override public void bind(@NotNull RemoteServerRequest adapter, @NotNull RunConfiguration adaptee) { }
  }

  /** "My App/docker-compose.yml": web runs a command, db is built; deployed by running a compose configuration of the services. */
  private Deployment deployCompose(String... services) throws Exception {
    // The files are written only when docker-compose.yml is absent, so the first call in a test
    // creates them and later calls, or a test's own file, are kept.
    if (!Files.exists(composeFile())) {
      // The Dockerfile that "build: ." uses for db lives in the same "My App" directory.
      Files.writeString(Files.createDirectories(composeFile().getParent()).resolve("Dockerfile"), "FROM alpine\n");
      Files.writeString(composeFile(), """
        services:
          web:
            image: alpine:3
            command: sh -c "echo up; exec sleep 30"
          db:
            build: .
            command: ["sleep", "30"]
        """);
    }
    RunnerAndConfigurationSettings settings = runConfiguration(DockerComposeDeploymentSourceType.getInstance(), composeFile().toString(), configuration -> {
      // With no arguments the list is empty, which deploys every service; deployCompose("web")
      // deploys only web.
      configuration.setServices(List.of(services));
      configuration.setRemoveVolumesOnComposeDown(true);
      configuration.setRemoveImagesOnComposeDown(DockerComposeRemoveImagesOnDown.LOCAL);
    });
    Deployment deployment = awaitDeployment(settings.getName());
    // The status text is the failure message, so a failed deploy explains itself.
    assertSame(DeploymentStatus.DEPLOYED, deployment.getStatus(), deployment.getStatusText());
    return deployment;
  }

  private Path composeFile() {
    // The directory name contains a space, so paths and the project name derived from it are
    // exercised with one.
    return myDir.resolve("My App").resolve("docker-compose.yml");
  }

  /** A Docker run configuration of the file made as the gutter makes it, adjusted, run on the server. */
  private RunnerAndConfigurationSettings runConfiguration(DockerSingletonDeploymentSourceType type, String file,
                                                          java.util.function.Consumer<DockerDeploymentConfiguration> adjust) {
    // The same lazily created project that the debug helper uses.
    if (myProject == null) myProject = new MockProject("p", myDir.toString(), false);
    DockerRunConfigurationCreator creator = new DockerRunConfigurationCreator(myProject);
    RunnerAndConfigurationSettings settings =
      creator.createConfiguration(type, LocalFileSystem.getInstance().findFileByIoFile(myDir.resolve(file).toFile()), myServer);
    DockerDeploymentConfiguration configuration = DockerRunConfig.Wrapper.wrapIfDocker(settings).getDeploymentConfiguration();
    // Set before adjust, so a configuration that calls setEnvVars itself loses this variable and
    // calls.log.
    configuration.setEnvVars(List.of(new DockerEnvVarImpl("DOCKER_STUB_LOG", myDir.resolve("calls.log").toString())));
    adjust.accept(configuration);
    // The configuration is remembered before it is executed. Execution starts the deployment and
    // returns without waiting, so callers poll with awaitDeployment.
    creator.rememberConfiguration(settings);
    creator.executeConfiguration(settings);
    return settings;
  }

  /** The deployment with the name, once it is no longer deploying. */
  private Deployment awaitDeployment(String name) throws InterruptedException {
    // Up to 1000 rounds of 10 ms, about 10 seconds; the first deployment with the name that is
    // past DEPLOYING is returned, whether deployed or failed.
    for (int i = 0; i < 1000; i++) {
      for (Deployment deployment : myConnection.getDeployments()) {
        if (deployment.getName().equals(name) && deployment.getStatus() != DeploymentStatus.DEPLOYING) return deployment;
      }
      Thread.sleep(10);
    }
    // fail throws, so its generic result is never actually returned; it only satisfies the return
    // type.
    return fail("not deployed: " + name);
  }

  /** Waits for the tasks that the runtime's actions gave the server. */
  private static void awaitTasks(DockerApplicationRuntime runtime) throws Exception {
    // Returns once the marker task submitted to the runtime's executor has run, or times out after
    // 10 seconds.
    CompletableFuture<Void> done = new CompletableFuture<>();
    runtime.getTaskExecutor().submit(() -> done.complete(null));
    done.get(10, TimeUnit.SECONDS);
  }

  /** The docker CLI stand-in's last call. */
  private String lastCall() throws Exception {
    // Reads the file that DOCKER_STUB_LOG names; the last line is the most recent logged call.
    List<String> calls = Files.readAllLines(myDir.resolve("calls.log"));
    return calls.get(calls.size() - 1);
  }

  /**
   * Taken from the engine's own call list, not calls.log; with count 2 and five calls it returns
   * entries 3 and 4. It throws IndexOutOfBoundsException when there are fewer calls than count.
   */
  private List<String> lastCalls(int count) {
    List<String> calls = myEngine.getCalls();
    return calls.subList(calls.size() - count, calls.size());
  }

  @Test
  void pullingAnImageBringsItIntoTheEngine() throws Exception {
    connect();
    DockerGroupRuntime.ImagesGroup images = (DockerGroupRuntime.ImagesGroup)myConnection.getDeployments().stream()
      .map(Deployment::getRuntime).filter(DockerGroupRuntime.ImagesGroup.class::isInstance).findFirst().orElseThrow();

    // "redis" without a tag is stored as redis:latest, and the first progress message carries that
    // image's id as its digest.
    BlockingQueue<byte[]> progress = images.asyncPullImage("redis").get(5, TimeUnit.SECONDS);

    DockerEngine.Image image = myEngine.findImage("redis:latest");
    assertEquals("{\"status\":\"Digest: sha256:" + image.id + "\"}", new String(progress.take(), StandardCharsets.UTF_8));
  }

  @Test
  void oneShotContainerGivesItsOutputAndIsRemoved() throws Exception {
    connect();
    myEngine.pull("alpine:3");
    // Only the tags, the command and the source type are overridden; everything else comes from
    // the adapter.
    DockerAgentDeploymentConfig config = new DockerAgentDeploymentConfig.Adapter() {
      @Override
      public String[] getImageTags() {
        return new String[]{"alpine:3"};
      }

      @Override
      public String[] getCommand() {
        // Writes one line to each stream and exits with 3, so the output shows that the streams
        // stay apart and that the exit code comes through.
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
    // The one-shot container is removed once its output has been collected.
    assertTrue(myEngine.getContainers().isEmpty());
  }

  @Test
  void containerIsAttachedStartedStoppedAndDeleted() throws Exception {
    myEngine.pull("alpine:3");
    // The shell waits for the background sleep, so the container keeps running after printing hi.
    DockerEngine.Container container = myEngine.create("alpine:3", "web", Map.of(), List.of("sh", "-c", "echo hi; sleep 30 & wait"));
    DockerApplicationRuntime runtime = runtimeOf(container.id);
    Deployment deployment = runtime.getDeploymentModel();

    // Attached before starting, so the first output line, hi, is not missed.
    DockerTerminalPipe attached = runtime.attach().get(5, TimeUnit.SECONDS);
    runtime.startContainer();
    // startContainer only queues work; awaitTasks waits for it before the state is checked.
    awaitTasks(runtime);
    assertEquals("hi", new BufferedReader(new InputStreamReader(attached.getTerminalOutput(), StandardCharsets.UTF_8)).readLine());
    assertEquals("running", container.getState());
    assertEquals(DockerDeploymentStatus.STARTED.getCustomText(), deployment.getStatusText());

    // the container's command waits for a child: stopping ends both
    runtime.stopContainer();
    awaitTasks(runtime);
    assertEquals("exited", container.getState());
    assertSame(DockerDeploymentStatus.STOPPED.getStatus(), deployment.getStatus());

    runtime.deleteContainer();
    awaitTasks(runtime);
    assertNull(myEngine.findContainer(container.id));
    assertSame(DeploymentStatus.NOT_DEPLOYED, deployment.getStatus());
    // Deleting the container also disposed its log, under the container id.
    assertEquals(List.of(container.id), ((ServerConnectionImpl<?>)myConnection).getDisposedLogs());
  }

  @Test
  void imageGivesAContainerAndIsDeleted() throws Exception {
    DockerEngine.Image image = myEngine.pull("alpine:3");
    DockerApplicationRuntime runtime = runtimeOf(image.id);

    String containerId = runtime.createContainer().get(5, TimeUnit.SECONDS);
    assertEquals(image.id, myEngine.findContainer(containerId).imageId);

    // The container created from the image is removed first, since Docker does not remove an image
    // that a container still uses.
    myEngine.remove(containerId);
    runtime.deleteImage();
    awaitTasks(runtime);
    assertTrue(myEngine.getImages().isEmpty());
    assertSame(DeploymentStatus.NOT_DEPLOYED, runtime.getDeploymentModel().getStatus());
  }

  @Test
  void runningContainerIsInspectedAndRunsCommands() throws Exception {
    myEngine.pull("alpine:3");
    DockerEngine.Container container = myEngine.create("alpine:3", "web", Map.of(), List.of("sleep", "30"));
    myEngine.start(container.id);
    DockerApplicationRuntime runtime = runtimeOf(container.id);

    // The inspect JSON is checked for "Id": followed by a space and the id.
    assertTrue(runtime.inspectJson().get(5, TimeUnit.SECONDS).contains("\"Id\": \"" + container.id + "\""));
    assertTrue(runtime.processesJson().get(5, TimeUnit.SECONDS).contains("\"" + container.getProcess().pid() + "\""));
    assertEquals("out\n", new String(runtime.captureExecOutput(new String[]{"echo", "out"}, false).get(5, TimeUnit.SECONDS), StandardCharsets.UTF_8));
    // The quotes keep the two spaces between a and b, so the exec command line is split the way a
    // shell would split it.
    assertEquals("a  b\n", new String(runtime.exec("echo \"a  b\"").get(5, TimeUnit.SECONDS).getTerminalOutput().readAllBytes(), StandardCharsets.UTF_8));
  }

  @Test
  void containerLogIsFollowedThroughTheLogPipe() throws Exception {
    myEngine.pull("alpine:3");
    Path go = myDir.resolve("go");
    // Prints first, then waits until the file go exists before printing second on stderr, so the
    // log pipe has to follow output that arrives after it was attached.
    DockerEngine.Container container = myEngine.create("alpine:3", "web", Map.of(), List.of(
      "sh", "-c", "echo first; while [ ! -e '" + go + "' ]; do sleep 0.05; done; echo second >&2"));
    myEngine.start(container.id);
    DockerApplicationRuntime runtime = runtimeOf(container.id);
    StringBuilder console = new StringBuilder();
    CompletableFuture<Void> closed = new CompletableFuture<>();

    runtime.showLog().thenAccept(pipe -> pipe.attachCommunicator(new ConsoleCommunicator() {
      @Override public void print(@NotNull String s) { console.append(s); }
      @Override public void printHyperlink(@NotNull String url) { }
      @Override public void printHyperlink(@NotNull String text, @NotNull Runnable action) { }
      @Override public void clear() { }
      @Override public void scrollTo(int offset) { }
      @Override public void close() { closed.complete(null); }
    })).get(5, TimeUnit.SECONDS);
    // Created only after the communicator is attached, which guarantees that second is written
    // while the log is being followed.
    Files.createFile(go);

    closed.get(5, TimeUnit.SECONDS);
    // close() is called when the followed log ends, after which the console ends with the stderr
    // line.
    assertTrue(console.toString().endsWith("second\n"), console.toString());
  }

  @Test
  void updatedContainerReplacesTheRuntimesOne() throws Exception {
    myEngine.pull("alpine:3");
    // Created with the environment A=1, which the update below replaces.
    DockerEngine.Container old = myEngine.create("alpine:3", "web", Map.of(), List.of("sleep", "30"), List.of("A=1"), null, null);
    myEngine.start(old.id);
    DockerApplicationRuntime runtime = runtimeOf(old.id);

    runtime.updateContainer(new DockerAgentContainerConfig() {
      @Override public String getId() { return old.id; }
      @Override public DockerEnvVar[] getEnvVars() { return new DockerEnvVar[]{new DockerEnvVarImpl("B", "2")}; }
      @Override public DockerPortBinding[] getPortBindings() { return new DockerPortBinding[0]; }
      @Override public DockerVolumeBinding[] getVolumeBindings() { return new DockerVolumeBinding[0]; }
    }).get(5, TimeUnit.SECONDS);

    // The runtime now reports the replacement container's id, and that is where the update is
    // checked.
    DockerEngine.Container updated = myEngine.findContainer(runtime.getContainerId());
    assertNotEquals(old.id, updated.id);
    assertNull(myEngine.findContainer(old.id));
    // The environment was replaced, not merged: A=1 is gone and only B=2 is left.
    assertEquals(List.of("B=2"), updated.env);
    assertEquals("running", updated.getState());
  }

  @Test
  void imageIsPushedUnderTheRepositoryTag() throws Exception {
    DockerEngine.Image image = myEngine.pull("app:1");
    DockerApplicationRuntime runtime = runtimeOf(image.id);

    // The repository model's name and tag, app and 1, make up the pushed reference app:1.
    runtime.pushImage(new MockProject(), new DockerRepositoryModel(null, "app", "1"));
    awaitTasks(runtime);

    assertEquals("push app:1", lastCalls(1).get(0));
  }
}
