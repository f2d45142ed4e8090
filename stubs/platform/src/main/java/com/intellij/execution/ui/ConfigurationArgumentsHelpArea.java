// Stand-in of the host's API, written from this project's callers.
package com.intellij.execution.ui;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import java.awt.BorderLayout;

/** A label over a read-only text area that shows the command-line arguments to copy. */
public class ConfigurationArgumentsHelpArea extends JPanel {
  private final JLabel myLabel = new JLabel();
  private final JTextArea myHelpArea = new JTextArea(3, 25);

  public ConfigurationArgumentsHelpArea() {
    super(new BorderLayout());
    myHelpArea.setEditable(false);
    myHelpArea.setLineWrap(true);
    add(myLabel, BorderLayout.NORTH);
    add(myHelpArea, BorderLayout.CENTER);
  }

  public void setLabelText(String text) {
    myLabel.setText(text);
  }

  public String getLabelText() {
    return myLabel.getText();
  }

  public void updateText(String text) {
    myHelpArea.setText(text);
  }

  public String getText() {
    return myHelpArea.getText();
  }
}
