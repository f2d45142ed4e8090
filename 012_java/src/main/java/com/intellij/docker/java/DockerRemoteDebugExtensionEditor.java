/*
 * Settings tab that edits the debug port of a Docker deployment inside a deploy-to-server run
 * configuration. The generated form code builds the panel with a port field and a help area before
 * the constructor runs. The constructor then hangs the help text in the placeholder and keeps it
 * in step with every keystroke. resetEditorFrom copies the stored port into the field.
 * applyEditorTo parses the field back, rejecting text that is not a number. Both reach the Docker
 * deployment settings through getDockerDeploymentConfiguration.
 */
package com.intellij.docker.java;

import com.intellij.DynamicBundle;
import com.intellij.docker.DockerCloudType;
import com.intellij.docker.DockerDeploymentConfiguration;
import com.intellij.docker.i18n.DockerBundle;
import com.intellij.execution.configurations.RemoteConnection;
import com.intellij.execution.configurations.RuntimeConfigurationException;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.remoteServer.configuration.deployment.DeploymentConfiguration;
import com.intellij.remoteServer.impl.configuration.deployment.DeployToServerRunConfiguration;
import com.intellij.ui.DocumentAdapter;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class DockerRemoteDebugExtensionEditor extends SettingsEditor<DeployToServerRunConfiguration> {
  private JPanel myMainPanel;
  private JTextField myDebugPortTextField;
  private JPanel myHelpAreaPlaceHolder;
  /**
   * Created in the constructor, after the form fields exist, because the placeholder it is added
   * to comes from $$$setupUI$$$.
   */
  private final ConfigurationHelpAreaWrapper myHelpAreaWrapper;

  {
    // The form's view binds the fields before the constructor body runs.
    $$$setupUI$$$();
  }

  DockerRemoteDebugExtensionEditor() {
    // The editor expects debug support; with assertions disabled nothing is checked here.
    assert DockerCloudType.getInstance().isDebugSupported();
    myHelpAreaWrapper = new ConfigurationHelpAreaWrapper();
    // The placeholder uses a BorderLayout, so CENTER lets the help area fill it.
    myHelpAreaPlaceHolder.add(myHelpAreaWrapper.getPanel(), BorderLayout.CENTER);
    // Every edit of the port text rebuilds the help text, so it always shows the current field
    // content.
    myDebugPortTextField.getDocument().addDocumentListener(new DocumentAdapter() {
      @Override
      protected void textChanged(@NotNull DocumentEvent e) {
        updateHelpArea();
      }
    });
    // Fills the help area once up front, so it shows a command line before any typing or reset.
    updateHelpArea();
  }

  @Override
  protected void resetEditorFrom(@NotNull DeployToServerRunConfiguration s) {
    DockerDeploymentConfiguration dockerDeploymentConfiguration = getDockerDeploymentConfiguration(s);
    // Without Docker deployment settings the field keeps whatever it held.
    if (dockerDeploymentConfiguration == null) {
      return;
    }
    Integer debugPort = dockerDeploymentConfiguration.getDebugPort();
    // A missing port shows as an empty field; a stored 5005 shows as "5005".
    String debugPortString = debugPort == null ? "" : String.valueOf(debugPort);
    myDebugPortTextField.setText(debugPortString);
  }

  @Override
  protected void applyEditorTo(@NotNull DeployToServerRunConfiguration s) throws ConfigurationException {
    DockerDeploymentConfiguration dockerDeploymentConfiguration = getDockerDeploymentConfiguration(s);
    // Unlike reset, apply requires the Docker deployment settings to be present.
    assert dockerDeploymentConfiguration != null : "for run config: " + s;
    doApplyEditorTo(dockerDeploymentConfiguration);
  }

  private void doApplyEditorTo(@NotNull DockerDeploymentConfiguration s) throws ConfigurationException {
    // parsePort throws before setDebugPort runs, so bad text leaves the stored port untouched,
    // while an empty field stores null.
    s.setDebugPort(parsePort(myDebugPortTextField.getText()));
  }

  @Override
  protected @NotNull JComponent createEditor() {
    JPanel mainPanel = myMainPanel;
    return mainPanel;
  }

  private void updateHelpArea() {
    // Uses the raw field text as the address with an empty host, so the help line mirrors exactly
    // what was typed, even non-numeric text.
    RemoteConnection connection = new RemoteConnection(true, "", myDebugPortTextField.getText(), false);
    myHelpAreaWrapper.updateText(connection.getLaunchCommandLine());
  }

  /**
   * The form: a debug-port field with its label, the help area below it, and a spacer taking the
   * rest of the height.
   */
  private void $$$setupUI$$$() {
    myMainPanel = new JPanel();
    // Three rows by two columns: the label and field, the help area spanning both columns, then a
    // spacer.
    myMainPanel.setLayout(new GridLayoutManager(3, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
    final JLabel debugPortLabel = new JLabel();
    debugPortLabel.setText(DynamicBundle.getBundle("messages.DockerBundle", DockerRemoteDebugExtensionEditor.class)
                             .getString("DockerRemoteDebugExtensionEditor.debug.port.label"));
    myMainPanel.add(debugPortLabel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                                        GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED,
                                                        null, null, null, 0));
    myDebugPortTextField = new JTextField();
    // The field grows horizontally with a preferred width of 150 pixels, while the label keeps a
    // fixed size.
    myMainPanel.add(myDebugPortTextField, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL,
                                                              GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED,
                                                              null, new Dimension(150, -1), null, 0));
    debugPortLabel.setLabelFor(myDebugPortTextField);
    myHelpAreaPlaceHolder = new JPanel();
    myHelpAreaPlaceHolder.setLayout(new BorderLayout(0, 0));
    myMainPanel.add(myHelpAreaPlaceHolder, new GridConstraints(1, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
                                                               GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                                               GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                                               null, null, null, 0));
    // The vertical spacer soaks up spare height so the rows above stay at the top.
    myMainPanel.add(new Spacer(), new GridConstraints(2, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL,
                                                      GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_WANT_GROW,
                                                      null, null, null, 0));
  }

  private static Integer parsePort(@Nullable String debugPortString) throws RuntimeConfigurationException {
    // Null or empty text means no port. Any other text goes to Integer.parseInt, so "5005" gives
    // 5005, while " 5005" or "abc" throw with the bundle's invalid-port message.
    if (StringUtil.isEmpty(debugPortString)) return null;
    try {
      return Integer.parseInt(debugPortString);
    }
    catch (NumberFormatException e) {
      throw new RuntimeConfigurationException(DockerBundle.message("DockerRemoteDebugExtensionEditor.error.invalid.port.number"));
    }
  }

  private static @Nullable DockerDeploymentConfiguration getDockerDeploymentConfiguration(@NotNull DeployToServerRunConfiguration s) {
    DeploymentConfiguration dc = s.getDeploymentConfiguration();
    // A null deployment configuration passes through the cast as null.
    return (DockerDeploymentConfiguration)dc;
  }
}
