/*
 * JUnit 5 tests of Docker deployment settings: loading state, project-relative paths and tag
 * splitting, docker build and compose up command lines, build option validation, container status
 * texts and compose project name cleanup. Plugins are loaded once before all tests.
 */
package com.intellij.docker;

import com.intellij.docker.cli.DockerBuildCliBuilder;
import com.intellij.docker.cli.DockerBuildCliValidator;
import com.intellij.docker.compose.cli.DockerComposeUpCliBuilder;
import com.intellij.docker.runtimes.ComposeDeploymentRuntime;
import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.mock.MockProject;
import com.intellij.remoteServer.runtime.deployment.DeploymentStatus;
import org.apache.commons.cli.ParseException;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class DockerConfigurationTest {
  @BeforeAll
  static void loadPlugins() {
    PluginManagerCore.loadPlugins();
  }

  @Test
  void loadingStateKeepsAPresetSourcePathOnlyWhenTheStateHasNone() {
    DockerDeploymentConfiguration state = new DockerDeploymentConfiguration();
    // Spaces and a comma around the tags check that they are trimmed and split into app:1 and
    // app:latest.
    state.setAllImageTagsJoined(" app:1, app:latest  ");
    DockerDeploymentConfiguration loaded = new DockerDeploymentConfiguration();
    loaded.setSourceFilePath("docker/Dockerfile");

    loaded.loadState(state);

    // The state carries no source path, so the path set before loading is kept.
    assertEquals("docker/Dockerfile", loaded.getSourceFilePath());
    assertArrayEquals(new String[]{"app:1", "app:latest"}, loaded.getSeparateImageTags());
    // Once the state has a path of its own, loading it replaces the preset one.
    state.setSourceFilePath("other/Dockerfile");
    loaded.loadState(state);
    assertEquals("other/Dockerfile", loaded.getSourceFilePath());
  }

  @Test
  void pathsAreStoredRelativeToTheProject(@TempDir Path base) {
    MockProject project = new MockProject("p", base.toString(), false);
    DockerDeploymentConfiguration configuration = new DockerDeploymentConfiguration();

    // A file under the project base is stored relative to it and resolves back to the same
    // absolute file.
    DockerDeploymentConfigurationUtilsKt.setSourceFile(project, configuration, new File(base.toFile(), "docker/Dockerfile"));

    assertEquals("docker/Dockerfile", configuration.getSourceFilePath());
    assertEquals(new File(base.toFile(), "docker/Dockerfile"), DockerDeploymentConfigurationUtilsKt.getSourceFile(project, configuration));
    assertNull(DockerDeploymentConfigurationUtilsKt.getSourceFile(project, " "));
    // Commas and runs of spaces both separate tags, and the empty pieces from the leading and
    // trailing commas are dropped.
    assertArrayEquals(new String[]{"a", "b", "c"}, DockerDeploymentConfigurationUtilsKt.splitTags(",a, b  c,"));
  }

  @Test
  void buildCommandLineWithValidatedOptions() throws ParseException {
    // The validator parses the raw options first; the quoted label keeps its space, and 1g becomes
    // 1073741824 bytes, which is 1024 cubed.
    DockerBuildCliBuilder builder = new DockerBuildCliBuilder()
      .setDockerFile("docker/Dockerfile.dev")
      .setCustomBuildOptions(new DockerBuildCliValidator().tryValidateCliOptions("--no-cache --memory 1g --label team=\"a b\""));
    builder.addImageTag("app:1");
    // A blank tag is expected to be left out of the preview.
    builder.addImageTag(" ");
    builder.addBuildArg("VERSION", "2");
    builder.setEnableBuildKit(true);

    // The BuildKit variable comes first, and the Dockerfile is named after -f with the build
    // context as a dot.
    assertEquals(List.of("DOCKER_BUILDKIT=1", "docker build", "--no-cache", "--memory 1073741824", "--label team=a b",
                         "--build-arg VERSION=2", "-f Dockerfile.dev -t app:1 ."), builder.buildPreviewLines());
  }

  @Test
  void badBuildOptionsAreRejected() {
    DockerBuildCliValidator validator = new DockerBuildCliValidator();
    // Each case is expected to fail parsing: an option given alone, a memory size that is not a
    // number, an unknown --pull value, and a word after a flag that takes no value.
    assertThrows(ParseException.class, () -> validator.tryValidateCliOptions("--squash"));
    assertThrows(ParseException.class, () -> validator.tryValidateCliOptions("--memory lots"));
    assertThrows(ParseException.class, () -> validator.tryValidateCliOptions("--pull maybe"));
    assertThrows(ParseException.class, () -> validator.tryValidateCliOptions("--no-cache stray"));
  }

  @Test
  void unlimitedSwapIsAValidBuildOption() {
    // -1 for --memory-swap means unlimited swap and must pass.
    assertDoesNotThrow(() -> new DockerBuildCliValidator().tryValidateCliOptions("--memory-swap -1"));
  }

  @Test
  void composeUpCommandLineFromSettings() {
    DockerDeploymentConfiguration settings = new DockerDeploymentConfiguration();
    settings.setServices(List.of("web", "db"));
    settings.setUpNoBuild(true);
    settings.setUpTimeout("30");
    settings.setUpExitCodeFromService("web");
    Map<String, Integer> scaled = new LinkedHashMap<>();
    scaled.put("web", 2);
    settings.setUpScaledServices(scaled);

    List<String> args = new DockerComposeUpCliBuilder().from(settings).buildCommandLine().getCommandLineList(null);

    // -d is expected though not set; --abort-on-container-exit follows --exit-code-from, scaling
    // is written as name=count, and the services come last in list order.
    assertEquals(List.of("docker", "compose", "up", "--no-build", "-d", "--timeout", "30", "--exit-code-from", "web",
                         "--abort-on-container-exit", "--scale", "web=2", "web", "db"), args);
  }

  @Test
  void statusTextsMapToDeploymentStatuses() {
    assertSame(DeploymentStatus.DEPLOYED, DockerDeploymentStatus.newContainerStatus("Up 5 minutes").getStatus());
    assertEquals("Up 5 minutes", DockerDeploymentStatus.newContainerStatus("Up 5 minutes").getCustomText());
    // Exited and Created texts both give statuses that can be started; DEPLOYED cannot be.
    assertTrue(DockerDeploymentStatus.canBeStarted(DockerDeploymentStatus.newContainerStatus("Exited (0) 2 hours ago").getStatus()));
    assertTrue(DockerDeploymentStatus.canBeStarted(DockerDeploymentStatus.newContainerStatus("Created").getStatus()));
    assertSame(DeploymentStatus.DEPLOYING, DockerDeploymentStatus.newContainerStatus("Restarting (1) 3 seconds ago").getStatus());
    // A null status text counts as deployed.
    assertSame(DeploymentStatus.DEPLOYED, DockerDeploymentStatus.newContainerStatus(null).getStatus());
    assertFalse(DockerDeploymentStatus.canBeStarted(DeploymentStatus.DEPLOYED));
  }

  @Test
  void composeProjectNameKeepsLettersDigitsDashAndUnderscore() {
    // Letters are lowercased, and spaces, parentheses and other signs are dropped, so "Web-3
    // (copy)!" becomes web-3copy.
    assertEquals("myapp_2", ComposeDeploymentRuntime.computeErasedProjectName("My App_2"));
    assertEquals("web-3copy", ComposeDeploymentRuntime.computeErasedProjectName("Web-3 (copy)!"));
  }
}
