// Stand-in of the host's API, written from this project's callers.
package com.intellij.refactoring.ui;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTextArea;

/** A read-only preview of a method's signature (the host shows it in an editor of the language). */
public class MethodSignatureComponent extends JPanel {
  private final JTextArea myText = new JTextArea();

  /**
   * The project and file type are ignored in this stub.
   */
  public MethodSignatureComponent(String signature, Project project, FileType fileType) {
    super(new BorderLayout());
    myText.setEditable(false);
    myText.setText(signature);
    add(myText, BorderLayout.CENTER);
  }

  public void setSignature(String signature) {
    myText.setText(signature);
  }

  public String getSignature() {
    return myText.getText();
  }
}
