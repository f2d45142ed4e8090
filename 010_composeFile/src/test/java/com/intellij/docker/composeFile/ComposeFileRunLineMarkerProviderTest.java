package com.intellij.docker.composeFile;

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer;
import com.intellij.codeInsight.daemon.LineMarkerInfo;
import com.intellij.docker.ConfigureNewRunConfig;
import com.intellij.docker.DockerCloudConfiguration;
import com.intellij.docker.DockerCloudType;
import com.intellij.docker.DockerPluginDisposable;
import com.intellij.docker.EditExistingRunConfig;
import com.intellij.docker.RunConfigActionBase;
import com.intellij.docker.RunExistingRunConfig;
import com.intellij.docker.debug.DockerBeforeRunTask;
import com.intellij.docker.deployment.DockerRunConfig;
import com.intellij.docker.remoteDebug.RemoteServerRequest;
import com.intellij.docker.remoteDebug.RemoteServerRequestAdapterFactory;
import com.intellij.docker.runtimes.DockerRuntimesManagerService;
import com.intellij.execution.ProgramRunnerUtil;
import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.impl.RunDialog;
import com.intellij.execution.impl.RunManagerImpl;
import com.intellij.execution.remote.RemoteConfiguration;
import com.intellij.execution.remote.RemoteConfigurationType;
import com.intellij.icons.AllIcons;
import com.intellij.lang.Language;
import com.intellij.mock.MockProject;
import com.intellij.mock.MockPsiFile;
import com.intellij.openapi.Disposable;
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
import org.jetbrains.yaml.YAMLTokenTypes;
import org.jetbrains.yaml.psi.impl.YAMLKeyValueImpl;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class ComposeFileRunLineMarkerProviderTest {
  private final ComposeFileRunLineMarkerProvider myProvider = new ComposeFileRunLineMarkerProvider();
  private final Disposable myDisposable = Disposer.newDisposable();
  private final RemoteServer<DockerCloudConfiguration> myServer = new RemoteServer<>() {
    @Override public String getName() { return "Local Docker"; }
    @Override public ServerType<DockerCloudConfiguration> getType() { return DockerCloudType.getInstance(); }
    @Override public DockerCloudConfiguration getConfiguration() { return new DockerCloudConfiguration(); }
  };
  private final DockerRuntimesManagerService.DockerRuntimesManager myManager = new DockerRuntimesManagerService.DockerRuntimesManager() {
    @Override public boolean isConnected() { return true; }
    @Override public DockerRuntimesManagerService.ComposeServiceStatus findComposeServiceStatus(String project, String service) {
      return "myapp".equals(project) && "web".equals(service) ? DockerRuntimesManagerService.ComposeServiceStatus.DEPLOYED : null;
    }
  };
  private MockProject myProject;
  private int myRestarts;

  @AfterEach
  void tearDown() {
    RemoteServersManager.getInstance().removeServer(myServer);
    publisher().connectionChanged(myManager, false);
    Disposer.dispose(myDisposable);
  }

  @Test
  void servicesAndServiceMarkersRunOnDockerAndFollowTheServiceStatus(@TempDir Path base) throws Exception {
    PsiElement[] keys = composeFile(base, "docker-compose.yml", "java -jar app.jar");
    LineMarkerInfo<?> all = myProvider.getLineMarkerInfo(keys[0]);
    assertSame(AllIcons.RunConfigurations.TestState.Run_run, all.getIcon());
    assertInstanceOf(ConfigureNewRunConfig.class, all.createGutterRenderer().getClickAction());

    RemoteServersManager.getInstance().addServer(myServer);
    assertEquals("Run all services", all.getLineMarkerTooltip());
    ((RunConfigActionBase)all.createGutterRenderer().getClickAction()).execute();
    assertInstanceOf(RunExistingRunConfig.class, all.createGutterRenderer().getClickAction());

    LineMarkerInfo<?> web = myProvider.getLineMarkerInfo(keys[1]);
    assertSame(AllIcons.RunConfigurations.TestState.Run, web.getIcon());
    assertEquals("Up 'web'", web.getLineMarkerTooltip());
    DockerRuntimesManagerService.getInstance();
    publisher().connectionChanged(myManager, true);
    assertEquals(1, myRestarts);
    web = myProvider.getLineMarkerInfo(keys[1]);
    assertSame(AllIcons.Actions.Restart, web.getIcon());
    assertEquals("Restart 'web'", web.getLineMarkerTooltip());
    ((RunConfigActionBase)web.createGutterRenderer().getClickAction()).execute();

    List<RunnerAndConfigurationSettings> configs = ((RunManagerImpl)RunManager.getInstance(myProject)).getAllSettings();
    assertEquals(List.of("Docker Compose", "docker-compose.yml: web"), configs.stream().map(RunnerAndConfigurationSettings::getName).toList());
    assertEquals(List.of("web"), DockerRunConfig.Wrapper.wrapIfDocker(configs.get(1)).getDeploymentConfiguration().getServices());
    assertTrue(ProgramRunnerUtil.getExecuted().containsAll(configs));

    Disposer.dispose(DockerPluginDisposable.getInstance(myProject));
    publisher().connectionChanged(myManager, true);
    assertEquals(1, myRestarts);
  }

  @Test
  void debugMarkerCreatesADebugConfigurationThatStartsTheServiceFirst(@TempDir Path base) throws Exception {
    ConfigurationType.CONFIGURATION_TYPE_EP.getPoint().registerExtension(new RemoteConfigurationType(), myDisposable);
    RemoteServerRequestAdapterFactory.EP_NAME.getPoint().registerExtension(new JavaAdapter(), myDisposable);
    RemoteServersManager.getInstance().addServer(myServer);
    RunDialog.setConfirm(true);
    PsiElement[] keys = composeFile(base, "docker-compose.yml", "[\"java\", \"-jar\", \"app.jar\"]");

    LineMarkerInfo<?> debug = myProvider.getLineMarkerInfo(keys[2]);
    assertSame(AllIcons.Actions.StartDebugger, debug.getIcon());
    ((RunConfigActionBase)debug.createGutterRenderer().getClickAction()).execute();

    RunManager runManager = RunManager.getInstance(myProject);
    RunnerAndConfigurationSettings created = runManager.getConfigurationSettingsList(RemoteConfigurationType.getInstance()).get(0);
    assertEquals("Remote JVM Debug with compose", created.getName());
    DockerBeforeRunTask task = (DockerBeforeRunTask)created.getConfiguration().getBeforeRunTasks().get(0);
    assertTrue(task.isForComposeService("web"));
    assertEquals(5005, task.getRequest().findMainDebugPortRequest().getEffectiveRemotePort());
    assertEquals(1, runManager.getConfigurationSettingsList(DockerCloudType.getRunConfigurationType()).size());
    assertTrue(ProgramRunnerUtil.getExecuted().contains(created));

    AnAction[] actions = debug.createGutterRenderer().getPopupMenuActions().getChildren(null);
    assertEquals(2, actions.length);
    assertInstanceOf(EditExistingRunConfig.class, actions[1]);
  }

  @Test
  void noMarkerOutsideComposeFilesOrForCommandsNoDebuggerRecognises(@TempDir Path base) throws Exception {
    RemoteServerRequestAdapterFactory.EP_NAME.getPoint().registerExtension(new JavaAdapter(), myDisposable);
    RemoteServersManager.getInstance().addServer(myServer);
    assertNull(myProvider.getLineMarkerInfo(composeFile(base, "compose.yaml", "python app.py")[2]));
    assertNull(myProvider.getLineMarkerInfo(composeFile(base, "app.yml", "java -jar app.jar")[1]));
    assertNotNull(myProvider.getLineMarkerInfo(composeFile(base, "docker-compose.override.yml", "java -jar app.jar")[1]));
  }

  /** "services: web: command: ..." in "My App/name"; returns the three key tokens. */
  private PsiElement[] composeFile(Path base, String name, String command) throws Exception {
    myProject = new MockProject("p", base.toString(), false);
    myProject.registerService(DaemonCodeAnalyzer.class, new DaemonCodeAnalyzer() {
      @Override
      public void restart() {
        myRestarts++;
      }
    });
    Path file = Files.createDirectories(base.resolve("My App")).resolve(name);
    Files.writeString(file, "");
    VirtualFile virtualFile = LocalFileSystem.getInstance().findFileByNioFile(file);
    MockPsiFile psiFile = new MockPsiFile(name, Language.ANY, myProject) {
      @Override
      public VirtualFile getVirtualFile() {
        return virtualFile;
      }
    };
    PsiElement[] keys = {key("services"), key("web"), key("command")};
    PsiElement commandPair = pair(keys[2], new LeafPsiElement(YAMLTokenTypes.TEXT, " " + command));
    psiFile.addChildren(pair(keys[0], pair(keys[1], commandPair)));
    return keys;
  }

  private static PsiElement key(String text) {
    return new LeafPsiElement(YAMLTokenTypes.SCALAR_KEY, text);
  }

  private static PsiElement pair(PsiElement key, PsiElement value) {
    return new YAMLKeyValueImpl().addChildren(key, new LeafPsiElement(YAMLTokenTypes.COLON, ":"), value);
  }

  private static DockerRuntimesManagerService.DockerRuntimesListener publisher() {
    return ApplicationManager.getApplication().getMessageBus().syncPublisher(DockerRuntimesManagerService.DOCKER_RUNTIMES_MANAGER_TOPIC);
  }

  /** Debugs "java ..." commands with a remote JVM debug configuration, on the configuration's port. */
  private static final class JavaAdapter extends RemoteServerRequestAdapterFactory implements RemoteServerRequestAdapterFactory.CommandLineAdjuster {
    JavaAdapter() {
      super(RemoteConfiguration.class);
    }

    @Override public RemoteServerRequest createAdapter() { return new RemoteServerRequest.Builder().withMainPortMapping("debugger").build(); }
    @Override public CommandLineAdjuster recognizeCommandLine(String commandLine) { return canAdjust(commandLine) ? this : null; }
    @Override public void bind(RemoteServerRequest adapter, RunConfiguration adaptee) {
      adapter.findMainDebugPortRequest().setLocalPort(Integer.parseInt(((RemoteConfiguration)adaptee).PORT));
    }
    @Override public ConfigurationType getConfigurationType() { return RemoteConfigurationType.getInstance(); }
    @Override public boolean canAdjust(String baseCommand) { return baseCommand.startsWith("java "); }
    @Override public boolean understandsRequest(RemoteServerRequest request) { return true; }
    @Override public String adjust(String baseCommand, RemoteServerRequest request) { return baseCommand; }
  }
}
