/*
 * Shows the new parameters of a change of signature as a plain list of their declaration texts.
 * setParameterInfos replaces both the info list and the Swing model, so the rows always mirror the
 * last list passed in.
 */
package com.jetbrains.php.refactoring.changeSignature;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.jetbrains.php.lang.psi.elements.ParameterList;

import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;

/** The dialog of a change of signature, listing the new parameters. */
public class PhpChangeSignatureDialog extends DialogWrapper {
  private final PhpMethodDescriptor myDescriptor;
  private final List<PhpParameterInfo> myParameterInfos = new ArrayList<>();
  private final DefaultListModel<String> myModel = new DefaultListModel<>();

  public PhpChangeSignatureDialog(Project project, PhpMethodDescriptor descriptor, ParameterList parameterList) {
    super(project);
    myDescriptor = descriptor;
    setTitle("Change Signature of " + descriptor.getName());
    // init() builds the dialog's content by calling createCenterPanel, which needs myModel; the
    // field initializer has already set it before this constructor body runs.
    init();
  }

  public void setParameterInfos(List<PhpParameterInfo> infos) {
    myParameterInfos.clear();
    myParameterInfos.addAll(infos);
    myModel.clear();
    for (PhpParameterInfo info : myParameterInfos) myModel.addElement(info.getText());
  }

  @Override
  protected JComponent createCenterPanel() {
    return new JList<>(myModel);
  }
}
