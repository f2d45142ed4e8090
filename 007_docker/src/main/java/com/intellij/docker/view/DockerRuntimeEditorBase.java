/*
 * Base of the container settings tabs: subclasses give text lines from the shared config, and the
 * base joins them into one non-editable text area inside a panel built on first request. The save
 * callback is optional, and save does nothing without one.
 */
package com.intellij.docker.view;

import com.intellij.docker.agent.settings.DockerAgentContainerConfig;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import java.awt.BorderLayout;
import java.util.List;
import java.util.function.Consumer;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A services-view tab showing settings of a container, one entry a line; a changed config goes to
 * the save callback.
 */
public abstract class DockerRuntimeEditorBase {
  private final @Nls String myName;
  protected final @Nullable DockerAgentContainerConfig myConfig;
  private final @Nullable Consumer<DockerAgentContainerConfig> mySaveCallback;
  /**
   * Built on the first getMainPanel call and then kept, so getLines is read once and later changes
   * to its result are not shown.
   */
  private JComponent myMainPanel;

  protected DockerRuntimeEditorBase(@Nls @NotNull String name,
                                    @Nullable DockerAgentContainerConfig config,
                                    @Nullable Consumer<DockerAgentContainerConfig> saveCallback) {
    myName = name;
    myConfig = config;
    mySaveCallback = saveCallback;
  }

  protected abstract @NotNull List<String> getLines();

  public @Nls @NotNull String getName() {
    return myName;
  }

  public @NotNull JComponent getMainPanel() {
    if (myMainPanel == null) {
      // Lines are joined with newlines, so ["A=1", "B=2"] shows as two rows; an empty list gives
      // an empty area.
      JTextArea text = new JTextArea(String.join("\n", getLines()));
      text.setEditable(false);
      myMainPanel = new JPanel(new BorderLayout());
      myMainPanel.add(text, BorderLayout.CENTER);
    }
    return myMainPanel;
  }

  /**
   * Hands the edited settings to the save callback, when there is one.
   */
  protected void save(@NotNull DockerAgentContainerConfig config) {
    if (mySaveCallback != null) mySaveCallback.accept(config);
  }
}
