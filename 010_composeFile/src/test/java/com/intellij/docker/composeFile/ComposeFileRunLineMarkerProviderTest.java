/*
 * Drives the YAML line marker provider over hand-built compose-file PSI that is backed by a real
 * file on disk. It works against the DockerEngine of the DockerAgent service and a remote server
 * that tests register themselves. Each test first calls composeFile, which creates a fresh
 * MockProject whose DaemonCodeAnalyzer stub counts restarts into myRestarts. The test then asks
 * for markers on the services, web or command key and executes their click actions. Deployments
 * are observed by polling the server connection. tearDown removes the server, disconnects it,
 * stops and removes every engine container and disposes the plugin disposable of the last project
 * made.
 */
package com.intellij.docker.composeFile;

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer;
import com.intellij.codeInsight.daemon.LineMarkerInfo;
import com.intellij.codeInsight.daemon.LineMarkerProvider;
import com.intellij.docker.ConfigureNewRunConfig;
import com.intellij.docker.DockerCloudConfiguration;
import com.intellij.docker.DockerCloudType;
import com.intellij.docker.DockerPluginDisposable;
import com.intellij.docker.EditExistingRunConfig;
import com.intellij.docker.RunConfigActionBase;
import com.intellij.docker.RunExistingRunConfig;
import com.intellij.docker.agent.DockerAgent;
import com.intellij.docker.debug.DockerBeforeRunTask;
import com.intellij.docker.deployment.DockerRunConfig;
import com.intellij.execution.ProgramRunnerUtil;
import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.impl.RunDialog;
import com.intellij.execution.impl.RunManagerImpl;
import com.intellij.execution.remote.RemoteConfigurationType;
import com.intellij.icons.AllIcons;
import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.lang.LanguageExtension;
import com.intellij.mock.MockProject;
import com.intellij.mock.MockPsiFile;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.remoteServer.ServerType;
import com.intellij.remoteServer.configuration.RemoteServer;
import com.intellij.remoteServer.configuration.RemoteServersManager;
import com.intellij.remoteServer.runtime.Deployment;
import com.intellij.remoteServer.runtime.ServerConnection;
import com.intellij.remoteServer.runtime.ServerConnectionManager;
import com.intellij.remoteServer.runtime.deployment.DeploymentStatus;
import devtools.docker.DockerEngine;
import devtools.docker.EngineAgent;
import org.jetbrains.yaml.YAMLLanguage;
import org.jetbrains.yaml.YAMLTokenTypes;
import org.jetbrains.yaml.psi.impl.YAMLKeyValueImpl;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class ComposeFileRunLineMarkerProviderTest {
  /**
   * Looks up the line marker extension registered for YAML, so the tests exercise whatever
   * provider the loaded plugins contribute for that language.
   */
  private final LineMarkerProvider myProvider =
    new LanguageExtension<LineMarkerProvider>("com.intellij.codeInsight.lineMarkerProvider").forLanguage(YAMLLanguage.INSTANCE);
  /**
   * The cast requires the DockerAgent service to be an EngineAgent; the tests check this engine's
   * containers and recorded calls after running markers.
   */
  private final DockerEngine myEngine = ((EngineAgent)ApplicationManager.getApplication().getService(DockerAgent.class)).engine;
  private final DockerCloudConfiguration myConfig = new DockerCloudConfiguration();
  /**
   * A server of the Docker cloud type whose configuration is myConfig; tests add it to
   * RemoteServersManager themselves, and tearDown removes it again.
   */
  private final RemoteServer<DockerCloudConfiguration> myServer = new RemoteServer<>() {
    @Override public String getName() { return "Local Docker"; }
    @Override public ServerType<DockerCloudConfiguration> getType() { return DockerCloudType.getInstance(); }
    @Override public DockerCloudConfiguration getConfiguration() { return myConfig; }
  };
  /**
   * Replaced by each composeFile call, and tearDown disposes the plugin disposable of this project
   * only.
   */
  private MockProject myProject;
  /**
   * Incremented by the stub DaemonCodeAnalyzer.restart, so a rise shows that a deployment change
   * restarted code analysis.
   */
  private int myRestarts;

  @BeforeAll
  static void loadPlugins() {
    // Static and run before any test instance is built, so the plugins are loaded before field
    // initialisers look up extensions and services.
    PluginManagerCore.loadPlugins();
  }

  ComposeFileRunLineMarkerProviderTest() {
    // The CLI path is a stub resolved against the working directory, and the API URL points the
    // configuration at the test engine.
    myConfig.setDockerCliPath(new File("../stubs/docker/docker").getAbsolutePath());
    myConfig.setApiUrl(myEngine.getApiUrl());
  }

  @AfterEach
  void tearDown() {
    RemoteServersManager.getInstance().removeServer(myServer);
    // Disconnects the server's connection, then stops and removes every container the engine
    // lists, so each test starts with none.
    ServerConnectionManager.getInstance().getOrCreateConnection(myServer).disconnect();
    for (DockerEngine.Container container : myEngine.getContainers()) {
      myEngine.stop(container.id);
      myEngine.remove(container.id);
    }
    // Only the project from the last composeFile call has its plugin disposable disposed here.
    Disposer.dispose(DockerPluginDisposable.getInstance(myProject));
  }

  @Test
  void servicesAndServiceMarkersRunOnDockerAndFollowTheServiceStatus(@TempDir Path base) throws Exception {
    // The shell-form command is irrelevant here: this test only uses the services and web markers.
    PsiElement[] keys = composeFile(base, "docker-compose.yml", "sleep 30");
    LineMarkerInfo<?> all = myProvider.getLineMarkerInfo(keys[0]);
    // No Docker server is registered yet, so the services marker offers to configure a new run
    // configuration.
    assertSame(AllIcons.RunConfigurations.TestState.Run_run, all.getIcon());
    assertInstanceOf(ConfigureNewRunConfig.class, all.createGutterRenderer().getClickAction());
    LineMarkerInfo<?> web = myProvider.getLineMarkerInfo(keys[1]);
    assertSame(AllIcons.RunConfigurations.TestState.Run, web.getIcon());
    assertEquals("Up 'web'", web.getLineMarkerTooltip());

    RemoteServersManager.getInstance().addServer(myServer);
    // The LineMarkerInfo fetched before addServer now reports the run tooltip, so its tooltip is
    // computed when asked rather than when the marker was made.
    assertEquals("Run all services", all.getLineMarkerTooltip());
    ((RunConfigActionBase)all.createGutterRenderer().getClickAction()).execute();
    // Polls until the compose configuration named Docker Compose reports DEPLOYED.
    awaitDeployment("Docker Compose");
    // The test expects compose naming: the directory "My App" gives project myapp, so the first
    // container of service web is myapp-web-1.
    DockerEngine.Container container = myEngine.findContainer("myapp-web-1");
    assertEquals("running", container.getState());
    // Waits for one more deployment refresh before the restart count and the markers are checked.
    connection().computeDeployments().get();

    assertTrue(myRestarts > 0);
    assertInstanceOf(RunExistingRunConfig.class, all.createGutterRenderer().getClickAction());
    // Re-fetched because the web marker follows the service status: a running service gets a
    // restart marker.
    web = myProvider.getLineMarkerInfo(keys[1]);
    assertSame(AllIcons.Actions.Restart, web.getIcon());
    assertEquals("Restart 'web'", web.getLineMarkerTooltip());
    ((RunConfigActionBase)web.createGutterRenderer().getClickAction()).execute();
    // Running the web marker deploys a second configuration named after the file and the service.
    awaitDeployment("docker-compose.yml: web");

    List<RunnerAndConfigurationSettings> configs = ((RunManagerImpl)RunManager.getInstance(myProject)).getAllSettings();
    assertEquals(List.of("Docker Compose", "docker-compose.yml: web"), configs.stream().map(RunnerAndConfigurationSettings::getName).toList());
    // The per-service configuration deploys only the web service.
    assertEquals(List.of("web"), DockerRunConfig.Wrapper.wrapIfDocker(configs.get(1)).getDeploymentConfiguration().getServices());
    assertTrue(ProgramRunnerUtil.getExecuted().containsAll(configs));
    List<String> calls = myEngine.getCalls();
    // The restart must be the engine's last two calls: a stop and then a start of the existing
    // container, by the same id, rather than a new container.
    assertEquals(List.of("stop " + container.id, "start " + container.id), calls.subList(calls.size() - 2, calls.size()));

    // After the plugin disposable is disposed, a status change such as stopping the container must
    // no longer restart code analysis, so the count stays at the saved value.
    int restarts = myRestarts;
    Disposer.dispose(DockerPluginDisposable.getInstance(myProject));
    connection().computeDeployments().get();
    myEngine.stop(container.id);
    connection().computeDeployments().get();
    assertEquals(restarts, myRestarts);
  }

  @Test
  void debugMarkerMakesADebugConfigurationWhoseStartRunsTheServiceUnderTheDebugAgent(@TempDir Path base) throws Exception {
    RemoteServersManager.getInstance().addServer(myServer);
    RunDialog.setConfirm(true);
    // Exec-form command whose first element is java, which the debug marker recognises.
    PsiElement[] keys = composeFile(base, "docker-compose.yml", "[\"java\", \"-version\"]");

    // keys[2] is the command key, where the debug marker sits.
    LineMarkerInfo<?> debug = myProvider.getLineMarkerInfo(keys[2]);
    assertSame(AllIcons.Actions.StartDebugger, debug.getIcon());
    ((RunConfigActionBase)debug.createGutterRenderer().getClickAction()).execute();

    RunManager runManager = RunManager.getInstance(myProject);
    // The debug action creates a Remote JVM Debug configuration, not a Docker one.
    RunnerAndConfigurationSettings created = runManager.getConfigurationSettingsList(RemoteConfigurationType.getInstance()).get(0);
    assertEquals("Remote JVM Debug with compose", created.getName());
    // The first before-run task targets the compose service web, and this is how starting the
    // debug configuration brings the service up.
    DockerBeforeRunTask task = (DockerBeforeRunTask)created.getConfiguration().getBeforeRunTasks().get(0);
    assertTrue(task.isForComposeService("web"));
    // Exactly one Docker run configuration is expected alongside the debug one.
    assertEquals(1, runManager.getConfigurationSettingsList(DockerCloudType.getRunConfigurationType()).size());
    assertTrue(ProgramRunnerUtil.getExecuted().contains(created));
    // starting the debug configuration ran its before-run task: the service runs its command with the debug agent
    DockerEngine.Container web = myEngine.findContainer("myapp-web-1");
    // Worked example: ["java", "-version"] becomes java, then the jdwp agent option listening on
    // 5005 with suspend=y, then -version, so the agent goes straight after the executable.
    assertEquals(List.of("java", "-agentlib:jdwp=transport=dt_socket,server=y,suspend=y,address=5005", "-version"), web.command);
    // The first line returned by awaitLog(0) must mention dt_socket, and the whole log serves as
    // the failure message.
    assertTrue(web.awaitLog(0).get(0).text().contains("dt_socket"), web.getLog().toString());

    AnAction[] actions = debug.createGutterRenderer().getPopupMenuActions().getChildren(null);
    // The gutter popup holds two actions, and the second edits the existing configuration.
    assertEquals(2, actions.length);
    assertInstanceOf(EditExistingRunConfig.class, actions[1]);
  }

  @Test
  void noMarkerOutsideComposeFilesOrForCommandsNoDebuggerRecognises(@TempDir Path base) throws Exception {
    RemoteServersManager.getInstance().addServer(myServer);
    // In compose.yaml a python command gets no marker on the command key, because the debugger
    // does not recognise it.
    assertNull(myProvider.getLineMarkerInfo(composeFile(base, "compose.yaml", "python app.py")[2]));
    // A java command in app.yml gets no marker even on the web key, because the file name is not a
    // compose file name.
    assertNull(myProvider.getLineMarkerInfo(composeFile(base, "app.yml", "java -jar app.jar")[1]));
    // docker-compose.override.yml counts as a compose file, so the same web key gets a marker.
    assertNotNull(myProvider.getLineMarkerInfo(composeFile(base, "docker-compose.override.yml", "java -jar app.jar")[1]));
  }

  @Test
  void blockStyleListCommandGetsADebugMarker(@TempDir Path base) throws Exception {
    RemoteServersManager.getInstance().addServer(myServer);
    // Block-style list: the command value starts on its own line with one item per line, and the
    // TEXT leaf carries the same newlines.
    assertNotNull(myProvider.getLineMarkerInfo(composeFile(base, "docker-compose.yml", "\n      - java\n      - -jar\n      - app.jar")[2]));
  }

  private ServerConnection<?> connection() {
    return ServerConnectionManager.getInstance().getOrCreateConnection(myServer);
  }

  /** The server's deployment with the name, once it is deployed. */
  private void awaitDeployment(String name) throws InterruptedException {
    // Up to 1000 polls 10 ms apart, roughly ten seconds in all, before failing; the deployments
    // are re-read from the connection on every poll.
    for (int i = 0; i < 1000; i++) {
      for (Deployment deployment : connection().getDeployments()) {
        if (deployment.getName().equals(name) && deployment.getStatus() == DeploymentStatus.DEPLOYED) return;
      }
      Thread.sleep(10);
    }
    fail("not deployed: " + name);
  }

  /** "services: web: command: ..." in "My App/name", on disk and as the file's PSI; returns the three key tokens. */
  private PsiElement[] composeFile(Path base, String name, String command) throws Exception {
    // Each call makes a new project, so a test that calls this several times keeps only the last
    // one in myProject.
    myProject = new MockProject("p", base.toString(), false);
    // Stub whose restart only counts calls, which is how the tests observe marker refreshes.
    myProject.registerService(DaemonCodeAnalyzer.class, new DaemonCodeAnalyzer() {
      @Override
      public void restart() {
        myRestarts++;
      }
    });
    // The space in "My App" matters, because the tests expect the compose project name myapp
    // derived from it.
    Path file = Files.createDirectories(base.resolve("My App")).resolve(name);
    // Example: the command "sleep 30" gives services, web, image: alpine:3 and command: sleep 30,
    // with each level indented two spaces.
    Files.writeString(file, "services:\n  web:\n    image: alpine:3\n    command: " + command + "\n");
    VirtualFile virtualFile = LocalFileSystem.getInstance().findFileByNioFile(file);
    // Overridden so that code asking the PSI file for its file gets the one just written, with its
    // real name and directory.
    MockPsiFile psiFile = new MockPsiFile(name, YAMLLanguage.INSTANCE, myProject) {
      @Override
      public VirtualFile getVirtualFile() {
        return virtualFile;
      }
    };
    // The PSI omits the image key: only services, web and command are modelled, and they are
    // returned in that order.
    PsiElement[] keys = {key("services"), key("web"), key("command")};
    // The value leaf keeps the space after "command:", so its text matches what follows the colon
    // on disk.
    PsiElement commandPair = pair(keys[2], new LeafPsiElement(YAMLTokenTypes.TEXT, " " + command));
    psiFile.addChildren(pair(keys[0], pair(keys[1], commandPair)));
    return keys;
  }

  private static PsiElement key(String text) {
    return new LeafPsiElement(YAMLTokenTypes.SCALAR_KEY, text);
  }

  private static PsiElement pair(PsiElement key, PsiElement value) {
    // Builds key, colon and value as children, mirroring "key: value" in YAML PSI.
    return new YAMLKeyValueImpl().addChildren(key, new LeafPsiElement(YAMLTokenTypes.COLON, ":"), value);
  }
}
