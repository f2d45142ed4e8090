// Stand-in of the host's API, written from this project's callers.
package com.intellij.refactoring.introduce.inplace;

import com.intellij.openapi.project.Project;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

/** Lets the user switch a combo box of an in-place refactoring with Alt+Down without leaving the editor. */
public final class KeyboardComboSwitcher {
  private KeyboardComboSwitcher() {
  }

  public static void setupActions(JComboBox<?> comboBox, Project project) {
    comboBox.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
      .put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, InputEvent.ALT_DOWN_MASK), "switchComboItem");
    comboBox.getActionMap().put("switchComboItem", new AbstractAction() {
      @Override
      public void actionPerformed(ActionEvent e) {
        int count = comboBox.getItemCount();
        if (count > 0) comboBox.setSelectedIndex((comboBox.getSelectedIndex() + 1) % count);
      }
    });
  }
}
