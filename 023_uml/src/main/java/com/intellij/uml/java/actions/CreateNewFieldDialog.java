/*
 * Shows a two-by-two grid of labeled text fields prefilled with a type and a name. After the
 * dialog closes, it turns the trimmed inputs into a private field declaration. The declaration
 * text is fixed when getCreateAction is called, but the field is parsed and added to the class
 * only when the returned runnable runs, which lets the caller run it inside its own command.
 */
package com.intellij.uml.java.actions;

import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiField;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBTextField;
import com.intellij.uml.java.utils.DiagramJavaBundle;

import java.awt.GridLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Asks for the type and name of a new field of a class. */
final class CreateNewFieldDialog extends DialogWrapper {
  @NotNull private final PsiClass myClass;
  private final JBTextField myType = new JBTextField("String");
  private final JBTextField myName = new JBTextField("field");

  CreateNewFieldDialog(@NotNull PsiClass aClass) {
    super(aClass.getProject());
    myClass = aClass;
    setTitle(DiagramJavaBundle.message("action.name.create.new.java.field"));
    // init builds the UI through createCenterPanel, so it runs after the title and fields are set.
    init();
  }

  @Override
  protected JComponent createCenterPanel() {
    JPanel panel = new JPanel(new GridLayout(2, 2));
    panel.add(new JBLabel("Type:"));
    panel.add(myType);
    panel.add(new JBLabel("Name:"));
    panel.add(myName);
    return panel;
  }

  /** What adds the field, once the dialog was closed with OK; null otherwise. */
  @Nullable
  Runnable getCreateAction() {
    // Cancel or any exit code other than OK yields null, and nothing is added.
    if (getExitCode() != OK_EXIT_CODE) return null;
    // Example: type "int" and name " count " give "private int count;". The inputs are not checked
    // here, so text that does not parse as a field fails only when the runnable runs.
    String text = "private " + myType.getText().trim() + " " + myName.getText().trim() + ";";
    return () -> {
      PsiField field = JavaPsiFacade.getInstance(myClass.getProject()).getElementFactory().createFieldFromText(text, myClass);
      myClass.add(field);
    };
  }
}
