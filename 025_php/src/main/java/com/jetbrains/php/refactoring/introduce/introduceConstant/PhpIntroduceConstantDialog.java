/*
 * Builds the Introduce Constant dialog, which is also its own settings object. The presenter fills
 * it through setData and shows it; after OK, the refactoring reads the name, scope, visibility and
 * syntax straight from the widgets. Which widgets apply depends on the context's scope: a class
 * scope shows the visibility box, and any other scope gets the file panel.
 */
package com.jetbrains.php.refactoring.introduce.introduceConstant;

import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpModifier;
import com.jetbrains.php.refactoring.introduce.PhpIntroduceBasePresenter;
import com.jetbrains.php.refactoring.introduce.PhpIntroduceContext;
import com.jetbrains.php.refactoring.ui.PhpCodeComponentsFactory;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;

/**
 * The name of the new constant and whether all occurrences are replaced; for a class constant its visibility, for a file
 * constant its syntax ({@link PhpConstantInFileIntroducePanel}).
 */
public class PhpIntroduceConstantDialog extends DialogWrapper implements PhpIntroduceBasePresenter.Display, PhpIntroduceConstantSettings {
  private final PhpIntroduceContext myContext;
  /**
   * Editable, so the user may type a name that is not among the suggestions.
   */
  private final JComboBox<String> myName = new JComboBox<>();
  private final JCheckBox myReplaceAll = new JCheckBox();
  private final JComboBox<PhpModifier.Access> myAccess = new JComboBox<>(PhpModifier.Access.values());
  private final PhpConstantInFileIntroducePanel myFilePanel;

  public PhpIntroduceConstantDialog(PhpIntroduceContext context) {
    super(context.getProject());
    myContext = context;
    setTitle(PhpBundle.message("refactoring.extract.constant.name"));
    myName.setEditable(true);
    boolean inClass = context.getScope() instanceof PhpClass;
    // In a class scope the panel stays null, and both createCenterPanel and isDefineSyntax allow
    // for that.
    myFilePanel = inClass ? null : new PhpConstantInFileIntroducePanel(context.getProject(), !PhpConstantInFileIntroducePanel.canBeShown(context));
    myAccess.setVisible(inClass);
    init();
  }

  public void setData(String[] names, int occurrencesCount) {
    for (String name : names) myName.addItem(name);
    // The label shows occurrencesCount + 1, so a count of 2 shows 3; the box appears only when the
    // count is above zero.
    myReplaceAll.setText(PhpBundle.message("refactoring.extract.replace.all.occurrences", occurrencesCount + 1));
    myReplaceAll.setVisible(occurrencesCount > 0);
  }

  @Override
  protected JComponent createCenterPanel() {
    return PhpCodeComponentsFactory.column(myName, myReplaceAll, myAccess, myFilePanel != null ? myFilePanel.getRootPanel() : null);
  }

  @Override
  public String getName() {
    // The editor's item holds the typed text, not just a chosen suggestion; a null item gives an
    // empty name, so callers never get null.
    Object name = myName.getEditor().getItem();
    return name == null ? "" : name.toString();
  }

  @Override
  public boolean isReplaceAllOccurrences() {
    // A hidden box reports false even if it was ticked, so a count of zero never means
    // replace-all.
    return myReplaceAll.isVisible() && myReplaceAll.isSelected();
  }

  @Override
  public PsiElement getScope() {
    return myContext.getScope();
  }

  @Override
  public PhpModifier.Access getAccess() {
    // Null in a file scope, where the box is hidden; the settings interface treats null as no
    // visibility.
    return myAccess.isVisible() ? (PhpModifier.Access)myAccess.getSelectedItem() : null;
  }

  @Override
  public boolean isDefineSyntax() {
    // False whenever there is no file panel, that is, in a class scope.
    return myFilePanel != null && myFilePanel.isDefineSyntax();
  }
}
