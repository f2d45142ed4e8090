// Stand-in of the host's API, written from this project's callers.
package com.intellij.profile.codeInspection.ui;

import com.intellij.codeInsight.daemon.impl.SeverityRegistrar;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Presentation;

import javax.swing.JComboBox;
import javax.swing.JComponent;

/** A chooser of a severity among the registrar's: its component is a combo box, and a choice calls {@link #onChosen}. */
public abstract class LevelChooserAction extends AnAction {
  private final JComboBox<HighlightSeverity> myComboBox;
  private HighlightSeverity myChosen;

  public LevelChooserAction(SeverityRegistrar registrar) {
    myComboBox = new JComboBox<>(registrar.getAllSeverities().toArray(new HighlightSeverity[0]));
    myComboBox.addActionListener(e -> {
      HighlightSeverity selected = (HighlightSeverity)myComboBox.getSelectedItem();
      if (selected != null && selected != myChosen) {
        myChosen = selected;
        onChosen(selected);
      }
    });
  }

  protected abstract void onChosen(HighlightSeverity severity);

  public JComponent createCustomComponent(Presentation presentation, String place) {
    return myComboBox;
  }

  /** Shows the severity as chosen, without calling {@link #onChosen}. */
  public void setChosen(HighlightSeverity severity) {
    myChosen = severity;
    myComboBox.setSelectedItem(severity);
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
  }
}
