/*
 * Builds the two-choice dialog of Inline Variable: two radio buttons in one group, with the
 * all-uses choice preselected. Once the dialog closes, the caller reads the choice through
 * isInlineThis.
 */
package com.jetbrains.php.refactoring.inline;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.refactoring.ui.PhpCodeComponentsFactory;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JRadioButton;

/** Asks whether to inline all uses of the variable (and remove its definition) or only the one at the caret. */
public class PhpInlineVariableDialog extends DialogWrapper {
  private final JRadioButton myInlineAll;
  private final JRadioButton myInlineThis;

  public PhpInlineVariableDialog(Project project, Variable variable, int occurrencesCount) {
    super(project);
    setTitle(PhpBundle.message("dialog.title.inline.variable"));
    // The label carries the variable's name and the occurrence count; the true argument preselects
    // this button, so a dialog confirmed without a change inlines all uses.
    myInlineAll = new JRadioButton(PhpBundle.message("refactoring.inline.variable.all", variable.getName(), occurrencesCount), true);
    myInlineThis = new JRadioButton(PhpBundle.message("refactoring.inline.variable.this"));
    // A shared group makes the two buttons mutually exclusive, so exactly one of them is selected
    // at any time.
    ButtonGroup group = new ButtonGroup();
    group.add(myInlineAll);
    group.add(myInlineThis);
    // init() comes last, after both buttons exist, because it builds the content through
    // createCenterPanel.
    init();
  }

  @Override
  protected JComponent createCenterPanel() {
    return PhpCodeComponentsFactory.column(myInlineAll, myInlineThis);
  }

  /**
   * False means inline all, since the other button is then the selected one.
   */
  public boolean isInlineThis() {
    return myInlineThis.isSelected();
  }
}
