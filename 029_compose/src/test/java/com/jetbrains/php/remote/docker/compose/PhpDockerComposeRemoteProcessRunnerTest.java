/*
 * Runs the Docker Compose process runner against the Docker CLI at DOCKER_STUB and an in-process
 * engine. setUp registers and connects a server named "local" and pre-creates the helpers
 * container. It also writes a compose file with one service "php" and gives the interpreter
 * credentials for it, whose DOCKER_STUB_LOG variable makes each CLI call land in calls.log for the
 * tests to read. tearDown unregisters the server, clears the helpers-root property, disconnects
 * and removes every container, helpers container included, so each test starts from setUp's state.
 */
package com.jetbrains.php.remote.docker.compose;

import com.intellij.docker.DockerCloudConfiguration;
import com.intellij.docker.DockerCloudType;
import com.intellij.docker.agent.DockerAgent;
import com.intellij.docker.agent.settings.DockerEnvVarImpl;
import com.intellij.docker.remote.DockerComposeCredentialsHolder;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessListener;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.mock.MockProject;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.util.Key;
import com.intellij.remoteServer.ServerType;
import com.intellij.remoteServer.configuration.RemoteServer;
import com.intellij.remoteServer.configuration.RemoteServersManager;
import com.intellij.remoteServer.runtime.ServerConnection;
import com.intellij.remoteServer.runtime.ServerConnectionManager;
import com.intellij.util.PathMappingSettings;
import com.jetbrains.php.remote.PhpRemoteProcessRunner;
import com.jetbrains.php.remote.interpreter.PhpRemoteSdkAdditionalData;
import com.jetbrains.php.remote.docker.PhpDockerHelpersManager;
import com.jetbrains.php.run.PhpExternalExecutionException;
import devtools.docker.DockerEngine;
import devtools.docker.EngineAgent;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PhpDockerComposeRemoteProcessRunnerTest {
  /**
   * The relative path is resolved against the working directory of the test run.
   */
  private static final String DOCKER_STUB = new File("../stubs/docker/docker").getAbsolutePath();

  @TempDir Path myDir;
  private final DockerCloudConfiguration myConfig = new DockerCloudConfiguration();
  /**
   * The cast expects the application's DockerAgent service to be an EngineAgent; its engine is
   * inspected and driven directly by the tests.
   */
  private final DockerEngine myEngine = ((EngineAgent)ApplicationManager.getApplication().getService(DockerAgent.class)).engine;
  private final PhpRemoteSdkAdditionalData mySdkData = new PhpRemoteSdkAdditionalData();
  /**
   * The runner is taken from the registered remoteProcessRunner extensions, so a missing
   * registration fails every test at construction through orElseThrow.
   */
  private final PhpDockerComposeRemoteProcessRunner myRunner = new ExtensionPointName<PhpRemoteProcessRunner>("com.jetbrains.php.remoteProcessRunner")
    .getExtensionList().stream().filter(PhpDockerComposeRemoteProcessRunner.class::isInstance).map(PhpDockerComposeRemoteProcessRunner.class::cast)
    .findFirst().orElseThrow();
  private RemoteServer<DockerCloudConfiguration> myServer;
  private ServerConnection<?> myConnection;
  private Path myComposeFile;
  private Path myLog;

  @BeforeAll
  static void loadPlugins() {
    // Done once before all tests so that the extensions and services used below exist.
    PluginManagerCore.loadPlugins();
  }

  @BeforeEach
  void setUp() throws Exception {
    myConfig.setDockerCliPath(DOCKER_STUB);
    myConfig.setApiUrl(myEngine.getApiUrl());
    myServer = new RemoteServer<>() {
      @Override public String getName() { return "local"; }
      @Override public ServerType<DockerCloudConfiguration> getType() { return DockerCloudType.getInstance(); }
      @Override public DockerCloudConfiguration getConfiguration() { return myConfig; }
    };
    RemoteServersManager.getInstance().addServer(myServer);
    myConnection = ServerConnectionManager.getInstance().getOrCreateConnection(myServer);
    // setUp fails with a timeout if the connection takes more than 10 seconds.
    myConnection.connect().get(10, TimeUnit.SECONDS);
    // the helpers container is there already, so no run makes one
    myEngine.pull(PhpDockerHelpersManager.HELPERS_IMAGE);
    // The helpers container is created with no labels and no volumes; its mere presence is what
    // keeps runs from making one.
    myEngine.create(PhpDockerHelpersManager.HELPERS_IMAGE, PhpDockerHelpersManager.HELPERS_CONTAINER, Map.of(), List.of());

    myComposeFile = Files.createDirectories(myDir.resolve("App")).resolve("docker-compose.yml");
    Files.writeString(myComposeFile, "services:\n  php:\n    image: php:8\n");
    myLog = myDir.resolve("calls.log");
    DockerComposeCredentialsHolder credentials = new DockerComposeCredentialsHolder();
    credentials.setAccountName("local");
    credentials.setComposeFilePaths(List.of(myComposeFile.toString()));
    credentials.setComposeServiceName("php");
    // This variable is handed to the CLI, which records each call in calls.log.
    credentials.setEnvs(List.of(new DockerEnvVarImpl("DOCKER_STUB_LOG", myLog.toString())));
    mySdkData.connectionCredentials().setCredentials(credentials);
    // Matches HELPERS_PATH, the place the runner mounts or copies the helpers to.
    mySdkData.setHelpersPath("/opt/.php_helpers");
  }

  @AfterEach
  void tearDown() {
    RemoteServersManager.getInstance().removeServer(myServer);
    System.clearProperty("php.helpers.root");
    myConnection.disconnect();
    for (DockerEngine.Container container : myEngine.getContainers()) {
      myEngine.stop(container.id);
      myEngine.remove(container.id);
    }
  }

  @Test
  void outputOfAOneShotRunIsCaptured() throws Exception {
    // The command prints the variable and exits with 3, so both stdout and a non-zero exit code
    // are checked.
    GeneralCommandLine commandLine = new GeneralCommandLine("sh", "-c", "echo $JETBRAINS_REMOTE_RUN; exit 3").withWorkDirectory("/app");
    commandLine.withEnvironment("JETBRAINS_REMOTE_RUN", "0");

    ProcessOutput output = myRunner.getProcessOutput(new MockProject(), mySdkData, commandLine, "t", null);

    assertEquals("0\n", output.getStdout());
    assertEquals(3, output.getExitCode());
    // Only the helpers container is left: run --rm removed the service container and no second
    // helpers container was made.
    assertEquals(List.of(PhpDockerHelpersManager.HELPERS_CONTAINER), myEngine.getContainers().stream().map(c -> c.name).toList());
    // The call is split on spaces; call[4] is the second -f argument, the path of the compose
    // override file the runner wrote.
    String[] call = Files.readAllLines(myLog).get(0).split(" ");
    assertEquals(List.of("compose", "-f", myComposeFile.toString(), "-f"), List.of(call).subList(0, 4));
    assertEquals(List.of("run", "--rm", "php"), List.of(call).subList(5, call.length));
    // The override replaces entrypoint and command with the command line, doubles the dollar sign
    // so compose does not substitute it, and mounts the helpers container's volumes read-only.
    assertEquals("""
                   services:
                     "php":
                       entrypoint: ["sh"]
                       command: ["-c", "echo $$JETBRAINS_REMOTE_RUN; exit 3"]
                       working_dir: "/app"
                       environment:
                         "JETBRAINS_REMOTE_RUN": "0"
                       volumes_from:
                         - "container:php_helpers:ro"
                       restart: "no"
                   """, Files.readString(Path.of(call[4])));
  }

  @Test
  void execRunsInTheServiceContainerAndCopiesHelpersOnce() throws Exception {
    Path helpers = Files.createDirectories(myDir.resolve("helpers"));
    Files.writeString(helpers.resolve("a.php"), "<?php");
    System.setProperty("php.helpers.root", helpers.toString());
    mySdkData.setTypeData(new PhpDockerComposeTypeData(PhpDockerComposeStartCommand.EXEC));
    GeneralCommandLine commandLine = new GeneralCommandLine("printenv", "JETBRAINS_REMOTE_RUN").withWorkDirectory("/app");

    // With no running container of the service, exec has nothing to run in and must fail.
    PhpExternalExecutionException noContainer =
      assertThrows(PhpExternalExecutionException.class, () -> myRunner.getRemoteProcess(new MockProject(), mySdkData, commandLine));
    assertEquals("No running container of the Docker Compose service was found", noContainer.getMessage());

    // The compose labels make this container the service's instance number 2, which is why the
    // expected call has --index=2.
    DockerEngine.Container c2 = myEngine.create(PhpDockerHelpersManager.HELPERS_IMAGE, "app-php-2",
                                                Map.of("com.docker.compose.project", "app", "com.docker.compose.service", "php",
                                                       "com.docker.compose.container-number", "2"), List.of());
    myEngine.start(c2.id);
    Process process = myRunner.getRemoteProcess(new MockProject(), mySdkData, commandLine);
    // Under exec the runner sets JETBRAINS_REMOTE_RUN to 1, as the logged -e argument shows.
    assertEquals("1\n", new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    // A second exec run, made only to check that the helpers are not copied again.
    myRunner.getRemoteProcess(new MockProject(), mySdkData, commandLine).waitFor();

    // Both successful runs log the same line, so distinct leaves exactly one.
    assertEquals(List.of("compose -f " + myComposeFile + " exec --index=2 -w /app -e JETBRAINS_REMOTE_RUN=1 php printenv JETBRAINS_REMOTE_RUN"),
                 Files.readAllLines(myLog).stream().distinct().toList());
    // Only one cp over two runs: the helpers are copied into a container once.
    List<String> copies = myEngine.getCalls().stream().filter(call -> call.startsWith("cp ")).toList();
    assertEquals(1, copies.size());
    // The local directory is named .php_helpers and copied into /opt, so its files land under
    // /opt/.php_helpers.
    assertTrue(copies.get(0).endsWith(File.separator + ".php_helpers " + c2.id + ":/opt"));
    assertArrayEquals("<?php".getBytes(StandardCharsets.UTF_8), c2.getFiles().get("/opt/.php_helpers/a.php"));
  }

  @Test
  void execCopiesAnAdditionalMappingToItsRemoteRoot() throws Exception {
    Path conf = Files.createDirectories(myDir.resolve("conf"));
    Files.writeString(conf.resolve("php.ini"), "memory_limit=1G");
    mySdkData.setTypeData(new PhpDockerComposeTypeData(PhpDockerComposeStartCommand.EXEC));
    DockerEngine.Container c1 = myEngine.create(PhpDockerHelpersManager.HELPERS_IMAGE, "app-php-1",
                                                Map.of("com.docker.compose.project", "app", "com.docker.compose.service", "php",
                                                       "com.docker.compose.container-number", "1"), List.of());
    myEngine.start(c1.id);

    // The extra mapping's local directory is copied into the service container under its remote
    // root, so conf/php.ini appears as /srv/conf/php.ini.
    myRunner.getRemoteBackgroundProcess(new MockProject(), mySdkData, new GeneralCommandLine("true"),
                                        new PathMappingSettings.PathMapping(conf.toString(), "/srv/conf")).waitFor();
    assertArrayEquals("memory_limit=1G".getBytes(StandardCharsets.UTF_8), c1.getFiles().get("/srv/conf/php.ini"));
  }

  @Test
  void startCommandComesFromTheInterpreterUnlessUpIsForced() {
    // With no type data the interpreter starts PHP with RUN.
    assertEquals(PhpDockerComposeStartCommand.RUN, PhpDockerComposeRemoteProcessRunner.getDockerComposeCommand(mySdkData));
    mySdkData.setTypeData(new PhpDockerComposeTypeData(PhpDockerComposeStartCommand.EXEC));
    assertEquals(PhpDockerComposeStartCommand.EXEC, PhpDockerComposeRemoteProcessRunner.getDockerComposeCommand(mySdkData));
    // The property overrides the interpreter's EXEC with UP; it is cleared in finally so later
    // tests see the interpreter's own choice.
    System.setProperty("php.use.docker.compose.up", "true");
    try {
      assertEquals(PhpDockerComposeStartCommand.UP, PhpDockerComposeRemoteProcessRunner.getDockerComposeCommand(mySdkData));
    }
    finally {
      System.clearProperty("php.use.docker.compose.up");
    }
  }

  @Test
  void quietHandlerStripsTheServicePrefixes() throws Exception {
    // Four lines: php's old-style prefix wrapped in colour codes, a line with a bar but no prefix,
    // a new-style project-service-number prefix, and another service's line.
    String output = "\u001b[36mphp_1  |\u001b[0m hello\nplain | text\napp-php-1  | bye\nweb_1  | other\n";

    // Quiet output loses only the php prefixes; "web_1  | " stays, because the credentials name
    // the service php.
    assertEquals("hello\nplain | text\nbye\nweb_1  | other\n", handlerText(output, false));
    // Verbose output keeps every prefix and differs from the input only by its colour codes being
    // removed.
    assertEquals(output.replaceAll("\u001b\\[\\d*m", ""), handlerText(output, true));
  }

  private String handlerText(String output, boolean verbose) throws Exception {
    // printf with %s writes the text unchanged, so the process output is exactly the given string.
    Process process = new ProcessBuilder("printf", "%s", output).start();
    ProcessHandler handler = myRunner.createRemoteProcessHandler(process, "t", StandardCharsets.UTF_8, mySdkData, verbose);
    StringBuilder text = new StringBuilder();
    handler.addProcessListener(new ProcessListener() {
      @Override
      public void onTextAvailable(ProcessEvent event, Key outputType) {
        text.append(event.getText());
      }
    });
    // startNotify starts reading the output; waitFor below returns once the process has ended and
    // its text has reached the listener.
    handler.startNotify();
    ((com.intellij.execution.process.BaseProcessHandler<?>)handler).waitFor();
    return text.toString();
  }
}
