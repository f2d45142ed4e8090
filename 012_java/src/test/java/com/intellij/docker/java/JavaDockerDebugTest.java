/*
 * Tests the Java adapter that puts a JDWP debug agent into a container's java command, and the run
 * configuration extension that edits the Docker debug port. Plugins are loaded once before any
 * test, because the extension point lookups depend on the loaded plugin descriptors. The adapter
 * tests bind a RemoteConfiguration built on the shared mock project to a request from the adapter,
 * then check whether recognizeCommandLine and its adjuster accept or rewrite a command. The editor
 * test round-trips the port through a Swing form, reaching its fields by walking the component
 * tree.
 */
package com.intellij.docker.java;

import com.intellij.docker.DockerCloudType;
import com.intellij.docker.DockerDeploymentConfiguration;
import com.intellij.docker.deploymentSource.DockerFileDeploymentSourceType;
import com.intellij.docker.remoteDebug.RemoteServerRequest;
import com.intellij.docker.remoteDebug.RemoteServerRequestAdapterFactory;
import com.intellij.execution.configurations.RuntimeConfigurationException;
import com.intellij.execution.remote.RemoteConfiguration;
import com.intellij.execution.ui.ConfigurationArgumentsHelpArea;
import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.mock.MockProject;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.remoteServer.impl.configuration.deployment.DeployToServerRunConfiguration;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import javax.swing.JTextField;
import java.awt.Component;
import java.awt.Container;

import static org.junit.jupiter.api.Assertions.*;

class JavaDockerDebugTest {
  /**
   * Every debug configuration and run configuration in a test is built on this mock project; JUnit
   * 5 makes a new test instance per test method by default.
   */
  private final MockProject myProject = new MockProject();

  @BeforeAll
  static void loadPlugins() {
    PluginManagerCore.loadPlugins();
  }

  /** The adapter of Java debug configurations, as 012's plugin.xml registers it. */
  private static RemoteServerRequestAdapterFactory adapter() {
    // findFirstSafe gives the first registered factory that passes the check, or null when none
    // does, so a missing registration fails on the first call made on the result.
    return RemoteServerRequestAdapterFactory.EP_NAME.findFirstSafe(JavaRemoteConfigurationAdapter.class::isInstance);
  }

  @Test
  void javaCommandGetsTheDebugAgentOnTheBoundPort() {
    RemoteServerRequestAdapterFactory adapter = adapter();
    RemoteServerRequest request = adapter.createAdapter();
    RemoteConfiguration debugConfig = new RemoteConfiguration(myProject, null);
    debugConfig.PORT = "5005";
    // Ties the request to this configuration's port; the adjuster is asked about the request only
    // after this binding.
    adapter.bind(request, debugConfig);

    RemoteServerRequestAdapterFactory.CommandLineAdjuster adjuster = adapter.recognizeCommandLine("java -jar app.jar");
    assertTrue(adjuster.understandsRequest(request));
    // The agent option goes right after "java" and before "-jar", with the bound port as its
    // address and suspend=y.
    assertEquals("java -agentlib:jdwp=transport=dt_socket,server=y,suspend=y,address=5005 -jar app.jar",
                 adjuster.adjust("java -jar app.jar", request));
  }

  @Test
  void commandsWithAnAgentOrOtherProgramsAndUnboundPortsAreRefused() {
    RemoteServerRequestAdapterFactory adapter = adapter();
    // A command that already carries a jdwp agent is refused, and so is a command that does not
    // run java; both give null rather than an adjuster.
    assertNull(adapter.recognizeCommandLine("java -agentlib:jdwp=transport=dt_socket,address=8000 -jar app.jar"));
    assertNull(adapter.recognizeCommandLine("python app.py"));

    RemoteServerRequest request = adapter.createAdapter();
    RemoteConfiguration debugConfig = new RemoteConfiguration(myProject, null);
    // A port that is not a number: the command is still recognized, but the adjuster does not take
    // the request.
    debugConfig.PORT = "port";
    adapter.bind(request, debugConfig);
    // The chained call relies on a plain "java Main" command getting a non-null adjuster.
    assertFalse(adapter.recognizeCommandLine("java Main").understandsRequest(request));
  }

  @Test
  void debugPortTabEditsThePortAndShowsTheJvmOption() throws Exception {
    DockerRemoteDebugRunConfigurationExtension extension =
      new ExtensionPointName<DockerRemoteDebugRunConfigurationExtension>("com.intellij.remoteServer.deployToServerRunConfigurationExtension")
        .findFirstSafe(DockerRemoteDebugRunConfigurationExtension.class::isInstance);
    DeployToServerRunConfiguration<?, DockerDeploymentConfiguration> config = dockerRunConfig();
    config.getDeploymentConfiguration().setDebugPort(5005);
    // With a port set, the extension still reports that it does not apply to this Dockerfile-based
    // configuration.
    assertFalse(extension.isApplicableFor(config));

    SettingsEditor<DeployToServerRunConfiguration> editor = extension.createEditor(config);
    Container form = (Container)editor.getComponent();
    // resetFrom fills the form from the configuration, so the help area ends with the JVM option
    // for port 5005.
    editor.resetFrom(config);
    assertTrue(find(form, ConfigurationArgumentsHelpArea.class).getText().endsWith("address=5005"));

    DeployToServerRunConfiguration<?, DockerDeploymentConfiguration> other = dockerRunConfig();
    // applyTo writes the form into a second configuration, which shows that the port comes from
    // the form and not from shared state.
    editor.applyTo(other);
    assertEquals(5005, other.getDeploymentConfiguration().getDebugPort());
    find(form, JTextField.class).setText("");
    editor.applyTo(other);
    // An empty field clears the port to null rather than to zero.
    assertNull(other.getDeploymentConfiguration().getDebugPort());
    find(form, JTextField.class).setText("50o5");
    // "50o5" holds a letter, so applyTo rejects it with a RuntimeConfigurationException.
    assertThrows(RuntimeConfigurationException.class, () -> editor.applyTo(other));
  }

  private DeployToServerRunConfiguration<?, DockerDeploymentConfiguration> dockerRunConfig() {
    // A new Dockerfile run configuration named "app", made by the Docker cloud type's factory for
    // that deployment source.
    DeployToServerRunConfiguration<?, DockerDeploymentConfiguration> config = new DeployToServerRunConfiguration<>(
      myProject, DockerCloudType.getRunConfigurationType().getFactoryForType(DockerFileDeploymentSourceType.getInstance()), "app");
    config.setDeploymentConfiguration(new DockerDeploymentConfiguration());
    return config;
  }

  /**
   * Depth-first search in component order that returns the first match at any depth, or null when
   * there is none; the callers do not check for null.
   */
  private static <T> T find(Container container, Class<T> type) {
    for (Component child : container.getComponents()) {
      if (type.isInstance(child)) return type.cast(child);
      if (child instanceof Container) {
        T found = find((Container)child, type);
        if (found != null) return found;
      }
    }
    return null;
  }
}
