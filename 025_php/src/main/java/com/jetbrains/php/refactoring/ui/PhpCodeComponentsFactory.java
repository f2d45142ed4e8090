package com.jetbrains.php.refactoring.ui;

import com.intellij.openapi.project.Project;
import com.intellij.refactoring.ui.MethodSignatureComponent;
import com.jetbrains.php.lang.PhpFileType;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;

/** Components of the refactoring dialogs: those that show PHP code, and their layout. */
public final class PhpCodeComponentsFactory {
  /**
   * No instances; only the static factories are used.
   */
  private PhpCodeComponentsFactory() {
  }

  /**
   * The preview starts with no text and reads whatever it is given later as PHP, the file type
   * passed.
   */
  public static MethodSignatureComponent createPhpMethodSignaturePreview(Project project) {
    return new MethodSignatureComponent("", project, PhpFileType.INSTANCE);
  }

  /** The components one below the other; null ones are left out. */
  public static JPanel column(JComponent... components) {
    JPanel panel = new JPanel();
    // Y_AXIS stacks the components top to bottom in the order they are given.
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    // A null entry adds nothing, so the others keep their order with no gap.
    for (JComponent component : components) if (component != null) panel.add(component);
    return panel;
  }
}
