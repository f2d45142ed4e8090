/*
 * Builds the Introduce Variable dialog: an editable name box, a replace-all box and an embed box.
 * setData decides whether the last two are visible, from the occurrence count and from whether
 * embedding is allowed. The presenter reads the choices back through the getters, which treat a
 * hidden box as unticked.
 */
package com.jetbrains.php.refactoring.introduce.introduceVariable;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.refactoring.introduce.PhpIntroduceBasePresenter;
import com.jetbrains.php.refactoring.ui.PhpCodeComponentsFactory;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;

/** The name of the new variable, whether all occurrences are replaced, and whether it is embedded into its string. */
public class PhpIntroduceVariableDialog extends DialogWrapper implements PhpIntroduceBasePresenter.Display {
  private final JComboBox<String> myName = new JComboBox<>();
  private final JCheckBox myReplaceAll = new JCheckBox();
  private final JCheckBox myEmbed = new JCheckBox(PhpBundle.message("refactoring.extract.variable.embed"));

  public PhpIntroduceVariableDialog(Project project) {
    super(project);
    setTitle(PhpBundle.message("refactoring.extract.variable.name"));
    // Editable, so a typed name is accepted as well as a suggested one.
    myName.setEditable(true);
    init();
  }

  /** Fills the dialog: the names to choose from, the number of occurrences, and whether embedding is possible. */
  public void setData(String[] names, int occurrencesCount, boolean embedAllowed) {
    for (String name : names) myName.addItem(name);
    // Shows occurrencesCount + 1; with a count of 0 the box is hidden and replace-all stays off.
    myReplaceAll.setText(PhpBundle.message("refactoring.extract.replace.all.occurrences", occurrencesCount + 1));
    myReplaceAll.setVisible(occurrencesCount > 0);
    myEmbed.setVisible(embedAllowed);
  }

  @Override
  protected JComponent createCenterPanel() {
    return PhpCodeComponentsFactory.column(myName, myReplaceAll, myEmbed);
  }

  public String getName() {
    Object name = myName.getEditor().getItem();
    // A null editor item becomes an empty string, so callers never get null.
    return name == null ? "" : name.toString();
  }

  public boolean isReplaceAllOccurrences() {
    // A hidden box reads as false even if it was ticked.
    return myReplaceAll.isVisible() && myReplaceAll.isSelected();
  }

  public boolean isEmbedVariable() {
    // A hidden embed box reads as false, so embedding never applies where setData did not allow
    // it.
    return myEmbed.isVisible() && myEmbed.isSelected();
  }
}
