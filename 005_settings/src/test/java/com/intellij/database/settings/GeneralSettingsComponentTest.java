/*
 * Drives the General database settings page through its Swing controls, found by their visible
 * text, and checks that reset, isModified and apply keep the form and the shared DatabaseSettings
 * in step. The page is taken from the applicationConfigurable extension point by its id; each test
 * instance gets its own page and panel, while the settings object is the one application service,
 * so tests set the fields they depend on first. Other tests cover the Alt+digit switch between run
 * actions, the notebook-mode and qualified-names effects on consoles and listeners, and the Assign
 * shortcut link.
 */
package com.intellij.database.settings;

import com.intellij.database.console.JdbcConsole;
import com.intellij.ide.DataManager;
import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.ide.ui.UISettingsListener;
import com.intellij.mock.MockProject;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.keymap.impl.ui.KeymapPanel;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurableEP;
import com.intellij.openapi.options.ex.Settings;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.util.ActionCallback;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class GeneralSettingsComponentTest {
  @BeforeAll
  static void loadPlugins() {
    PluginManagerCore.loadPlugins();
  }

  private final DatabaseSettings settings = DatabaseSettings.getSettings();
  /**
   * JUnit makes a new instance per test method, so this page and its panel are fresh in every
   * test.
   */
  private final Configurable page = new ExtensionPointName<ConfigurableEP<Configurable>>("com.intellij.applicationConfigurable")
    .getExtensionList().stream().filter(ep -> ep.id.equals("database.main.general")).findFirst().orElseThrow().createConfigurable();
  private final JComponent panel = page.createComponent();

  @Test
  void thePageResetsFromTheSettingsAndAppliesTheChangedControls() throws Exception {
    // Settings persist across tests, so the field is set before reset copies it into the form.
    settings.alwaysReviewParameters = false;
    page.reset();
    assertFalse(page.isModified());
    AbstractButton review = button("Review parameters before execution");
    // The checkbox carries R as its mnemonic.
    assertEquals('R', review.getMnemonic());
    review.doClick();
    assertTrue(page.isModified());

    // Text that is no number goes into previewRows as 0, and a blank title prefix is stored as
    // null.
    labelled("data rows in documentation", JTextField.class).setText("many");
    labelled("Treat text as a title after:", JTextField.class).setText("  ");
    page.apply();
    assertTrue(settings.alwaysReviewParameters);
    assertEquals(0, settings.previewRows);
    assertNull(settings.resultsTitlePrefix);
    // After apply the form and settings agree again; a direct change to settings then shows as
    // modified.
    assertFalse(page.isModified());

    settings.previewRows = 7;
    assertTrue(page.isModified());
    page.reset();
    // Reset writes the number back into the field as text.
    assertEquals("7", labelled("data rows in documentation", JTextField.class).getText());
  }

  @Test
  void altDigitSwitchesTheRunActionWhoseOptionsAreEdited() throws Exception {
    page.reset();
    JComboBox<?> inside = labelled("When inside a statement, execute:", JComboBox.class);
    // Index 3 stands for the 1-based value 4 of the first run action.
    inside.setSelectedIndex(3);
    shortcut("alt 2");
    // Alt+2 shows the second run action's options; the combo index is its 1-based execInside minus
    // one.
    assertEquals(settings.execOptions.get(1).execInside - 1, inside.getSelectedIndex());
    inside.setSelectedIndex(1);
    button("Open results in a new tab").doClick();
    assertTrue(page.isModified());

    page.reset();
    assertFalse(page.isModified());
    inside.setSelectedIndex(1);
    shortcut("alt 1");
    inside.setSelectedIndex(4);
    page.apply();
    // Expected values 5 and 2 are the combo indexes 4 and 1 plus one, for the first and second run
    // action.
    assertEquals(List.of(5, 2), List.of(settings.execOptions.get(0).execInside, settings.execOptions.get(1).execInside));
  }

  @Test
  void notebookModeChangeSwitchesOpenConsolesAndQualifyChangeFiresUiSettings() throws Exception {
    MockProject project = new MockProject();
    ProjectManager.getInstance().openProject(project);
    // The console starts in plain mode; applying notebook mode on must switch it.
    JdbcConsole console = new JdbcConsole(project, false);
    List<String> events = new ArrayList<>();
    // Both subscriptions end with the project's disposal, as the connections are tied to it.
    ApplicationManager.getApplication().getMessageBus().connect(project).subscribe(UISettingsListener.TOPIC, ui -> events.add("ui"));
    ApplicationManager.getApplication().getMessageBus().connect(project).subscribe(DatabaseSettings.TOPIC, () -> events.add("db"));

    settings.notebookMode = false;
    settings.alwaysQualifyNames = false;
    page.reset();
    page.apply();
    button("Database notebook mode").doClick();
    page.apply();
    assertTrue(settings.notebookMode);
    assertTrue(console.isNotebookMode());
    button("Always show qualified names for database objects").doClick();
    page.apply();
    // Three database-settings events and then a single UI-settings event, the latter only once the
    // qualified-names change is applied.
    assertEquals(List.of("db", "db", "db", "ui"), events);
    project.dispose();
  }

  @Test
  void assignShortcutLinkOpensKeymapAtTheExecuteActionOrDisablesItself() throws Exception {
    page.reset();
    page.isModified();
    JButton link = find(panel, JButton.class, b -> b.getText().equals("Assign shortcut"));
    List<String> selected = new ArrayList<>();
    KeymapPanel keymap = new KeymapPanel() {
      @Override
      public void selectAction(String actionId) {
        selected.add(actionId);
      }
    };
    // Answers the Settings key with a stub whose find returns the keymap panel only for
    // preferences.keymap and whose select succeeds at once.
    DataManager.registerDataProvider(panel, id -> id.equals(Settings.KEY.getName()) ? new Settings() {
      @Override
      public Configurable find(String id) {
        return id.equals("preferences.keymap") ? keymap : null;
      }

      @Override
      public ActionCallback select(Configurable configurable) {
        return new ActionCallback().setDone();
      }
    } : null);
    link.doClick();
    // The link selected the Console.Jdbc.Execute action in the keymap and stays enabled.
    assertEquals(List.of("Console.Jdbc.Execute"), selected);
    assertTrue(link.isEnabled());

    // With no Settings data for the panel, a click disables the link.
    DataManager.registerDataProvider(panel, id -> null);
    link.doClick();
    assertFalse(link.isEnabled());
  }

  private void shortcut(String keyStroke) {
    // Runs the action bound to the key stroke in the panel's ancestor input map directly, with no
    // key event and no focus needed.
    Object key = panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).get(KeyStroke.getKeyStroke(keyStroke));
    panel.getActionMap().get(key).actionPerformed(null);
  }

  private AbstractButton button(String text) {
    return find(panel, AbstractButton.class, b -> text.equals(b.getText()));
  }

  private <T> T labelled(String label, Class<T> type) {
    // The control is the one the label was set to label; the cast fails if it is of another type.
    return type.cast(find(panel, JLabel.class, l -> label.equals(l.getText())).getLabelFor());
  }

  /**
   * Depth-first search in component order: returns the first match, a matching container before
   * its children, or null when none matches.
   */
  private static <T> T find(Container root, Class<T> type, java.util.function.Predicate<T> condition) {
    for (Component c : root.getComponents()) {
      if (type.isInstance(c) && condition.test(type.cast(c))) return type.cast(c);
      if (c instanceof Container) {
        T found = find((Container)c, type, condition);
        if (found != null) return found;
      }
    }
    return null;
  }
}
