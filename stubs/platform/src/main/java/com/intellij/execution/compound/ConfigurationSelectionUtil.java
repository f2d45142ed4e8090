// Stand-in of the host's API, written from this project's callers.
package com.intellij.execution.compound;

import com.intellij.execution.Executor;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.impl.RunManagerImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.ui.popup.ListPopup;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import java.util.List;
import java.util.function.BiConsumer;

/** A chooser of run configurations: the configurations picked in its list are handed to onSelected. */
public final class ConfigurationSelectionUtil {
  private ConfigurationSelectionUtil() {
  }

  public static JBPopup createPopup(Project project, RunManagerImpl runManager, List<RunConfiguration> configurations,
                                    BiConsumer<? super List<RunConfiguration>, ? super Executor> onSelected) {
    DefaultListModel<RunConfiguration> model = new DefaultListModel<>();
    configurations.forEach(model::addElement);
    JList<RunConfiguration> list = new JList<>(model);
    // the stand-in offers no choice of executor
    list.addListSelectionListener(e -> {
      if (!e.getValueIsAdjusting() && !list.isSelectionEmpty()) onSelected.accept(list.getSelectedValuesList(), null);
    });
    return new ListPopup(list);
  }
}
