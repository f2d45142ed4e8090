// Stand-in of the host's API, written from this project's callers.
package com.intellij.codeInspection.ui;

import com.intellij.codeInspection.LocalInspectionTool;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

/** An inspection's options panel of check boxes, each bound to a public boolean field of the inspection. */
public class MultipleCheckboxOptionsPanel extends JPanel {
  private final LocalInspectionTool myOwner;

  public MultipleCheckboxOptionsPanel(LocalInspectionTool owner) {
    myOwner = owner;
    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
  }

  /** A check box showing the field's value; ticking it sets the field. */
  public void addCheckbox(String label, String property) {
    JCheckBox checkBox = new JCheckBox(label, getValue(property));
    checkBox.addItemListener(e -> setValue(property, checkBox.isSelected()));
    add(checkBox);
  }

  private boolean getValue(String property) {
    try {
      return myOwner.getClass().getField(property).getBoolean(myOwner);
    }
    catch (ReflectiveOperationException e) {
      throw new IllegalArgumentException(property, e);
    }
  }

  private void setValue(String property, boolean value) {
    try {
      myOwner.getClass().getField(property).setBoolean(myOwner, value);
    }
    catch (ReflectiveOperationException e) {
      throw new IllegalArgumentException(property, e);
    }
  }
}
