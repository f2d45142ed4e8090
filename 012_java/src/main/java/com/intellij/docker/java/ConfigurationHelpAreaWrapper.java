/*
 * Wraps the platform's command-line arguments help area under a fixed label from the Docker
 * message bundle; callers put the component from getPanel into their layout and push new text
 * through updateText.
 */
package com.intellij.docker.java;

import com.intellij.docker.i18n.DockerBundle;
import com.intellij.execution.ui.ConfigurationArgumentsHelpArea;

import javax.swing.JComponent;

final class ConfigurationHelpAreaWrapper {
  private final ConfigurationArgumentsHelpArea myHelpArea = new ConfigurationArgumentsHelpArea();

  ConfigurationHelpAreaWrapper() {
    myHelpArea.setLabelText(DockerBundle.message("ConfigurationHelpAreaWrapper.run.remote.jvm.with.following.command.line.arguments"));
  }

  public JComponent getPanel() {
    return myHelpArea;
  }

  public void updateText(String text) {
    myHelpArea.updateText(text);
  }
}
