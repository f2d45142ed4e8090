/*
 * Tests three parts of the Docker run configuration support: firing the temporary-run action for a
 * Dockerfile against a server, finding Docker as the deploy-to-server configuration type, and
 * combining gutter menu actions. Plugins are loaded once before any test runs, ahead of the
 * lookups of configuration types and singletons the tests make.
 */
package com.intellij.docker;

import com.intellij.docker.deployment.DockerRunConfig;
import com.intellij.docker.deploymentSource.DockerFileDeploymentSourceType;
import com.intellij.docker.deploymentSource.DockerImageDeploymentSourceType;
import com.intellij.execution.ProgramRunnerUtil;
import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.ConfigurationTypeUtil;
import com.intellij.execution.impl.RunManagerImpl;
import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.mock.MockProject;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Separator;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.remoteServer.ServerType;
import com.intellij.remoteServer.configuration.RemoteServer;
import com.intellij.remoteServer.impl.configuration.deployment.DeployToServerConfigurationType;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class DockerRunConfigurationCreatorTest {
  @BeforeAll
  static void loadPlugins() {
    PluginManagerCore.loadPlugins();
  }

  @Test
  void runAsTemporaryConfigurationOnAServer(@TempDir Path base) throws Exception {
    MockProject project = new MockProject("p", base.toString(), false);
    // The Dockerfile is created on disk first so that the local file system can resolve it to a
    // VirtualFile for the action.
    VirtualFile dockerfile = LocalFileSystem.getInstance().findFileByIoFile(Files.createFile(base.resolve("Dockerfile")).toFile());
    // A minimal server of the Docker cloud type; of its values, the test later checks only its
    // name, "Local Docker", in the created configuration.
    RemoteServer<DockerCloudConfiguration> server = new RemoteServer<>() {
      @Override public String getName() { return "Local Docker"; }
      @Override public ServerType<DockerCloudConfiguration> getType() { return DockerCloudType.getInstance(); }
      @Override public DockerCloudConfiguration getConfiguration() { return new DockerCloudConfiguration(); }
    };
    DockerRunConfigurationCreator creator = new DockerRunConfigurationCreator(project);

    // Firing the same action twice checks that the second configuration gets a distinct name,
    // "Dockerfile (2)", instead of replacing the first.
    new FireAsTemporaryRunConfigAction(creator, dockerfile, DockerFileDeploymentSourceType.getInstance(), server).execute();
    new FireAsTemporaryRunConfigAction(creator, dockerfile, DockerFileDeploymentSourceType.getInstance(), server).execute();

    RunManagerImpl runManager = (RunManagerImpl)RunManager.getInstance(project);
    List<RunnerAndConfigurationSettings> all = runManager.getAllSettings();
    assertEquals(List.of("Dockerfile", "Dockerfile (2)"), all.stream().map(RunnerAndConfigurationSettings::getName).toList());
    // The newest configuration must be the selected one and stay temporary. It is read back
    // through the Docker wrapper, where the source path is expected as the bare file name rather
    // than the absolute temporary path.
    assertSame(all.get(1), runManager.getSelectedConfiguration());
    assertTrue(all.get(1).isTemporary());
    DockerRunConfig.Wrapper wrapper = DockerRunConfig.Wrapper.wrapIfDocker(all.get(1));
    assertEquals("Local Docker", wrapper.getConfig().getServerName());
    assertEquals("Dockerfile", wrapper.getConfig().getDeploymentConfiguration().getSourceFilePath());
    // Both configurations must also have been handed to the program runner, not only created.
    assertTrue(ProgramRunnerUtil.getExecuted().containsAll(all));
  }

  @Test
  void dockerRunConfigurationTypeIsAmongTheHostsTypes() {
    DeployToServerConfigurationType type = ConfigurationTypeUtil.findConfigurationType(DeployToServerConfigurationType.class);
    assertSame(DockerCloudType.getInstance(), type.getServerType());

    // Settings made by the factory for the image source type must be accepted by the Docker
    // wrapper, which the non-null check below asserts.
    RunnerAndConfigurationSettings settings = RunManager.getInstance(new MockProject())
      .createConfiguration("app", type.getFactoryForType(DockerImageDeploymentSourceType.getInstance()));
    assertNotNull(DockerRunConfig.Wrapper.wrapIfDocker(settings));
  }

  @Test
  void gutterMenuPutsASeparatorOnlyBetweenExistingAndNew() {
    AnAction existing = new TestAction();
    AnAction fresh = new TestAction();

    // Two empty lists yield no group at all; two existing actions and one new one yield four
    // children with the separator at index 2, between them; with no existing actions, the new one
    // stands alone without a separator.
    assertNull(Markers.combine(List.of(), List.of()));
    AnAction[] both = Markers.combine(List.of(existing, existing), List.of(fresh)).getChildren(null);
    assertEquals(4, both.length);
    assertInstanceOf(Separator.class, both[2]);
    assertArrayEquals(new AnAction[]{fresh}, Markers.combine(List.of(), List.of(fresh)).getChildren(null));
  }

  /**
   * Abstract subclass whose only role is to reach the provider base's protected static
   * combineActions from the test.
   */
  private abstract static class Markers extends DockerRunLineMarkerProviderBase {
    static ActionGroup combine(List<AnAction> existing, List<AnAction> fresh) {
      return combineActions(existing, fresh);
    }
  }

  private static class TestAction extends AnAction {
    @Override
    public void actionPerformed(AnActionEvent e) {
    }
  }
}
