// Stand-in of the host's API, written from this project's callers.
package com.intellij.refactoring.ui;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;

import java.awt.BorderLayout;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

/** A field for a name, editable, with the suggested names to choose from; the first suggestion is preselected. */
public class NameSuggestionsField extends JPanel {
  /** Hears that the name changed. */
  public interface DataChanged {
    void dataChanged();
  }

  private final JComboBox<String> myComboBox;
  private final List<DataChanged> myListeners = new CopyOnWriteArrayList<>();

  public NameSuggestionsField(String[] suggestedNames, Project project, FileType fileType) {
    super(new BorderLayout());
    myComboBox = new JComboBox<>(suggestedNames);
    myComboBox.setEditable(true);
    // Fires only on a combo action here, not on each edit as in the platform.
    myComboBox.addActionListener(e -> myListeners.forEach(DataChanged::dataChanged));
    add(myComboBox, BorderLayout.CENTER);
  }

  public String getEnteredName() {
    Object item = myComboBox.getEditor().getItem();
    return item == null ? "" : item.toString();
  }

  public JComponent getFocusableComponent() {
    return myComboBox;
  }

  public void addDataChangedListener(DataChanged listener) {
    myListeners.add(listener);
  }
}
