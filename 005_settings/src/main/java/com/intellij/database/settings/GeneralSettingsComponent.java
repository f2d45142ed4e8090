/*
 * Builds and runs a settings page for database console behaviour: a form of checkboxes, combo
 * boxes and text fields that `reset` fills from a `DatabaseSettings` object, `apply` writes back,
 * and `isModified` compares against it. The execution options are edited indirectly: each
 * `MyAction` pairs a live `ExecOption` (`orig`) with a working copy (`temp`), and a toolbar of
 * toggle actions picks which copy the shared execute combos and "new tab" checkbox currently edit.
 * `storeMyAction` moves widget values into the selected copy and `restoreMyAction` moves them
 * back, so every switch, check or apply stores before it reads. The constructor must run
 * `$$$setupUI$$$` before touching any widget, and `apply` broadcasts change events and, when
 * notebook mode flips, updates every active console in every open project.
 */
package com.intellij.database.settings;

import com.intellij.DynamicBundle;
import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer;
import com.intellij.database.DatabaseBundle;
import com.intellij.database.actions.DatabaseToggleNotebookModeAction;
import com.intellij.database.console.JdbcConsole;
import com.intellij.database.run.actions.AlignedIconWithTextAction;
import com.intellij.ide.DataManager;
import com.intellij.ide.ui.UISettings;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CustomShortcutSet;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.KeyboardShortcut;
import com.intellij.openapi.actionSystem.Separator;
import com.intellij.openapi.actionSystem.Toggleable;
import com.intellij.openapi.keymap.KeymapUtil;
import com.intellij.openapi.keymap.impl.ui.KeymapPanel;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurableUi;
import com.intellij.openapi.options.ex.Settings;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.SimpleListCellRenderer;
import com.intellij.ui.TitledSeparator;
import com.intellij.ui.components.ActionLink;
import com.intellij.ui.components.JBCheckBox;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBTextField;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.intellij.util.BooleanFunction;
import com.intellij.util.containers.JBIterable;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;

import org.jetbrains.annotations.NotNull;

public class GeneralSettingsComponent implements ConfigurableUi<DatabaseSettings> {
  /**
   * Decides when the prefix field shows its grey hint text: only when the field is enabled, does
   * not have focus and holds no text. It is attached to the field as the "StatusVisibleFunction"
   * client property in the constructor.
   */
  private static final BooleanFunction<JTextComponent> STATUS_VISIBILITY_PREDICATE =
    component -> component.isEnabled() && !component.isFocusOwner() && component.getText().isEmpty();

  private JPanel myPanel;
  private JCheckBox myShowQueryResultsInCheckBox;
  private JCheckBox myShowErrorBalloonCheckbox;

  private JBCheckBox myReviewParametersCheckBox;
  private JBCheckBox myUnsafeQueryWarningBox;
  private ComboBox<String> myInsideStatementCombo;
  private ComboBox<String> myOutsideStatementCombo;
  private ComboBox<String> mySelectionPresentCombo;
  private ComboBox<DatabaseSettings.SplitScriptMode> mySplitScriptCombo;
  private JCheckBox myPreviewRowsCheckBox;
  private JTextField myPreviewRowsTextField;
  private JBCheckBox myDdlConfirmOnClose;
  private JPanel myRunChooserPanel;
  private JButton myShortcutLink;
  private JBCheckBox myConsoleToolbarCheckBox;
  private JBCheckBox myQualifyNamesCheckBox;
  private JBTextField myResultsTitlePrefixField;
  private JBCheckBox myResultsTitlePrefixCheckBox;
  private JCheckBox myTrackNamespacesBox;
  private JBCheckBox mySkipRefactoringPreviewBox;
  private JBCheckBox myNotebookModeCheckBox;
  private JBCheckBox myShowOutputInTabCheckBox;
  private JBCheckBox myShortenTabNames;
  private ComboBox<DatabaseSettings.ContextTemplateTarget> myContextTemplateTargetCombo;

  /**
   * One entry per execution option, in settings order; entry i carries the number i+1, which sets
   * both its execute action id suffix and its Alt+digit shortcut.
   */
  private final List<MyAction> myRunActions;
  /**
   * The action whose `temp` copy the shared execute widgets currently show; null only until the
   * constructor's first `setSelectedRunAction` call.
   */
  private MyAction mySelectedRunAction;

  private final ActionToolbar myToolbar;

  public GeneralSettingsComponent() {
    // builds the form components before they are filled below
    $$$setupUI$$$();
    // Item order matters: `storeMyAction` saves the selected index plus one, so the first item is
    // stored as 1 and the last here as 6. Inserting or reordering items changes what already-saved
    // values mean.
    myInsideStatementCombo.addItem(DatabaseBundle.message("settings.ask.what.to.execute"));
    myInsideStatementCombo.addItem(DatabaseBundle.message("settings.smallest.statement"));
    myInsideStatementCombo.addItem(DatabaseBundle.message("settings.largest.statement"));
    myInsideStatementCombo.addItem(DatabaseBundle.message("settings.largest.statement.or.batch"));
    myInsideStatementCombo.addItem(DatabaseBundle.message("settings.whole.script"));
    myInsideStatementCombo.addItem(DatabaseBundle.message("settings.everything.from.caret"));

    // Same 1-based mapping as the combo above: the first item is stored as `execOutside` 1, the
    // third as 3.
    myOutsideStatementCombo.addItem(DatabaseBundle.message("settings.nothing"));
    myOutsideStatementCombo.addItem(DatabaseBundle.message("settings.whole.script.outside"));
    myOutsideStatementCombo.addItem(DatabaseBundle.message("settings.everything.below.caret"));

    mySelectionPresentCombo.addItem(DatabaseBundle.message("settings.exactly.as.one.statement"));
    mySelectionPresentCombo.addItem(DatabaseBundle.message("settings.exactly.as.statements"));
    mySelectionPresentCombo.addItem(DatabaseBundle.message("settings.smart.expand.to.script"));

    myInsideStatementCombo.setMinLength(30);
    myOutsideStatementCombo.setMinLength(30);
    mySelectionPresentCombo.setMinLength(30);

    // Options come from the global settings, not from the object later passed to `reset`, and each
    // `MyAction` keeps a reference to its option as `orig`, so `apply` writes into these objects.
    List<DatabaseSettings.ExecOption> options = DatabaseSettings.getSettings().execOptions;
    myRunActions = new ArrayList<>();
    // With three options this creates actions numbered 1, 2 and 3, giving action ids with no
    // suffix, ".2" and ".3", and shortcuts Alt+1 to Alt+3.
    for (int i = 0; i < options.size(); i++) {
      myRunActions.add(new MyAction(i + 1, options.get(i)));
    }

    // A separator is placed between consecutive actions, so N actions give N-1 separators in the
    // toolbar group.
    DefaultActionGroup group = new DefaultActionGroup(JBIterable.from(myRunActions).join(Separator.create()).toList());
    myToolbar = ActionManager.getInstance().createActionToolbar("DB.RunChooser", group, true);
    myRunChooserPanel.add(myToolbar.getComponent());

    // Registers each Alt+digit shortcut on the whole settings panel, so the key switches the
    // selected option while focus is anywhere in the page.
    for (MyAction action : myRunActions) {
      action.registerCustomShortcutSet(myPanel, null);
    }
    // Requires at least one execution option, since `get(0)` throws on an empty list. No action is
    // selected yet, so only the restore half of the switch runs, and it reads a `temp` that
    // `reset` has not yet copied from `orig`.
    setSelectedRunAction(myRunActions.get(0));

    // Keeps the prefix field enabled only while its checkbox is ticked; the listener runs only on
    // a state change, which is why `reset` also sets the enabled state directly.
    myResultsTitlePrefixCheckBox.addItemListener(e -> myResultsTitlePrefixField.setEnabled(myResultsTitlePrefixCheckBox.isSelected()));
    myResultsTitlePrefixField.getEmptyText().setText(DatabaseBundle.message("settings.comment.beginning"));
    myResultsTitlePrefixField.putClientProperty("StatusVisibleFunction", STATUS_VISIBILITY_PREDICATE);
  }

  @Override
  public @NotNull JPanel getComponent() {
    return myPanel;
  }

  /**
   * Creates the components that need custom construction; `$$$setupUI$$$` calls it first because
   * it later adds these three fields to the layout and they would otherwise be null.
   */
  private void createUIComponents() {
    myShortcutLink = new ActionLink(new AbstractAction() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // Looks up the settings dialog through the data context of the panel. If the page is not
        // hosted in a dialog that offers the keymap page, the link disables itself and stays
        // disabled.
        DataContext dataContext = DataManager.getInstance().getDataContext(myPanel);
        Settings settings = Settings.KEY.getData(dataContext);
        final Configurable configurable = settings != null ? settings.find("preferences.keymap") : null;
        if (configurable == null) {
          setEnabled(false);
          return;
        }

        // Once the dialog has switched to the keymap page, the cast relies on the
        // "preferences.keymap" configurable being a `KeymapPanel`; that page is then asked to
        // highlight the execute action of the option selected at click time.
        settings.select(configurable).doWhenDone(() -> {
          final KeymapPanel keymap = (KeymapPanel)configurable;
          keymap.selectAction(ActionManager.getInstance().getId(mySelectedRunAction.executeAction));
        });
      }
    });

    // The combo holds the enum constants themselves, so `reset` and `apply` can set and read the
    // enum value directly without any index mapping.
    mySplitScriptCombo = new ComboBox<>(DatabaseSettings.SplitScriptMode.values());
    // Maps each split mode to its message; any constant not listed here renders as an empty
    // string.
    mySplitScriptCombo.setRenderer(SimpleListCellRenderer.create("", value -> value == DatabaseSettings.SplitScriptMode.COMBINED ? DatabaseBundle.message(
      "settings.on.valid.ansi.sql.statements.or.by.separator")
                                                                                                                          : (value == DatabaseSettings.SplitScriptMode.ON_STATEMENTS ? DatabaseBundle
                                                                                                                            .message("settings.on.ansi.sql.statements")
                                                                                                                                                                     : value == DatabaseSettings.SplitScriptMode.BY_SEPARATOR
                                                                                                                                                                       ? DatabaseBundle.message(
                                                                                                                                                                       "settings.by.statement.separator")
                                                                                                                                                                       : "")));
    mySplitScriptCombo.setMinLength(30);

    myContextTemplateTargetCombo = new ComboBox<>(DatabaseSettings.ContextTemplateTarget.values());
    // Same renderer scheme as the split combo: the two known targets get messages and anything
    // else shows empty text.
    myContextTemplateTargetCombo.setRenderer(SimpleListCellRenderer.create("", value -> value ==
                                                                                        DatabaseSettings.ContextTemplateTarget.OPEN_IN_NEW_CONSOLE
                                                                                        ? DatabaseBundle.message(
      "settings.context.template.target.in.new.console")
                                                                                        : (value ==
                                                                                           DatabaseSettings.ContextTemplateTarget.APPEND_TO_EXISTING_CONSOLE
                                                                                           ? DatabaseBundle.message(
      "settings.context.template.target.append.to.existing.console")
                                                                                           : ""))
    );
    myContextTemplateTargetCombo.setMinLength(30);
  }

  @Override
  public void reset(@NotNull DatabaseSettings settings) {
    myShowErrorBalloonCheckbox.setSelected(settings.isShowErrorInEditor());
    myReviewParametersCheckBox.setSelected(settings.alwaysReviewParameters);
    myUnsafeQueryWarningBox.setSelected(settings.warnAboutUnsafeQuery);
    myTrackNamespacesBox.setSelected(settings.trackNamespaces);
    mySkipRefactoringPreviewBox.setSelected(settings.skipRefactoringPreview);

    // Discards unapplied edits by copying every live option into its working copy, then reloads
    // the widgets from the selected copy. This must run before `restoreMyAction`, or the widgets
    // would show stale edits.
    for (MyAction action : myRunActions) {
      action.temp.copyFrom(action.orig);
    }
    restoreMyAction(mySelectedRunAction);

    myPreviewRowsCheckBox.setSelected(settings.loadSlowDocumentation);
    // The row count is shown as plain decimal text; `apply` parses it back and turns anything that
    // is not a number into 0.
    myPreviewRowsTextField.setText(String.valueOf(settings.previewRows));

    myDdlConfirmOnClose.setSelected(settings.ddlConfirmLoss);

    myConsoleToolbarCheckBox.setSelected(settings.alwaysShowConsoleToolbar);
    myQualifyNamesCheckBox.setSelected(settings.alwaysQualifyNames);
    myShortenTabNames.setSelected(settings.shortenTabNames);

    myResultsTitlePrefixCheckBox.setSelected(settings.resultsTitlePrefixEnabled);
    myResultsTitlePrefixField.setText(settings.resultsTitlePrefix);
    // Set explicitly because `setSelected` with an unchanged value fires no item event, so the
    // checkbox listener alone could leave the field in the wrong state.
    myResultsTitlePrefixField.setEnabled(settings.resultsTitlePrefixEnabled);

    myNotebookModeCheckBox.setSelected(settings.notebookMode);
    myShowOutputInTabCheckBox.setSelected(settings.showOutputInTab);
    mySplitScriptCombo.setItem(settings.splitScriptMode);
    myContextTemplateTargetCombo.setItem(settings.contextTemplateTarget);
  }

  @Override
  public void apply(@NotNull DatabaseSettings settings) {
    // Becomes true only when the qualified-names or shorten-tab-names flag actually changes; these
    // two trigger an extra UI-wide settings event at the end.
    boolean fireUiSettings = false;
    settings.setShowErrorInEditor(myShowErrorBalloonCheckbox.isSelected());
    settings.alwaysReviewParameters = myReviewParametersCheckBox.isSelected();
    settings.warnAboutUnsafeQuery = myUnsafeQueryWarningBox.isSelected();

    // The widgets may hold edits not yet saved into the selected copy, so they are stored first.
    // Then every working copy is pushed into its live option, and the restore refreshes the
    // widgets and shortcut text.
    storeMyAction(mySelectedRunAction);
    for (MyAction action : myRunActions) {
      action.orig.copyFrom(action.temp);
    }
    restoreMyAction(mySelectedRunAction);

    settings.loadSlowDocumentation = myPreviewRowsCheckBox.isSelected();
    // Unparsable text falls back to 0: "50" stores 50, while "abc" or an empty field stores 0.
    settings.previewRows = StringUtil.parseInt(myPreviewRowsTextField.getText(), 0);
    settings.ddlConfirmLoss = myDdlConfirmOnClose.isSelected();
    settings.alwaysShowConsoleToolbar = myConsoleToolbarCheckBox.isSelected();
    // The old value is compared before it is overwritten; otherwise the change could not be
    // detected.
    if (settings.alwaysQualifyNames != myQualifyNamesCheckBox.isSelected()) fireUiSettings = true;
    settings.alwaysQualifyNames = myQualifyNamesCheckBox.isSelected();
    if (settings.shortenTabNames != myShortenTabNames.isSelected()) fireUiSettings = true;
    settings.shortenTabNames = myShortenTabNames.isSelected();
    // Blank or whitespace-only text is stored as null rather than as an empty prefix, matching the
    // comparison in `isModified`.
    settings.resultsTitlePrefix = StringUtil.nullize(myResultsTitlePrefixField.getText(), true);
    settings.resultsTitlePrefixEnabled = myResultsTitlePrefixCheckBox.isSelected();

    settings.trackNamespaces = myTrackNamespacesBox.isSelected();
    settings.skipRefactoringPreview = mySkipRefactoringPreviewBox.isSelected();
    settings.showOutputInTab = myShowOutputInTabCheckBox.isSelected();
    settings.splitScriptMode = (DatabaseSettings.SplitScriptMode)mySplitScriptCombo.getItem();
    settings.contextTemplateTarget = (DatabaseSettings.ContextTemplateTarget)myContextTemplateTargetCombo.getItem();

    // Captures the previous notebook flag before it is overwritten, so a toggle can be detected
    // after the database settings event has fired.
    boolean notebookModeBefore = settings.notebookMode;
    settings.notebookMode = myNotebookModeCheckBox.isSelected();
    // Fired once, after all fields are written, so listeners see a complete set of new values.
    DatabaseSettings.fireSettingsChanged();
    if (fireUiSettings) {
      UISettings.getInstance().fireUISettingsChanged();
    }
    // Only a real toggle triggers this. Saved toggle state is dropped, each active console in
    // every open project is switched to the new mode, and code analysis is restarted per project
    // so the editors are re-analysed.
    if (notebookModeBefore != myNotebookModeCheckBox.isSelected()) {
      DatabaseToggleNotebookModeAction.forgetSavedState();
      Project[] projects = ProjectManager.getInstance().getOpenProjects();
      for (Project  project : projects) {
        List<JdbcConsole> consoles = JdbcConsole.getActiveConsoles(project);
        for (JdbcConsole console: consoles) {
          console.setNotebookMode(myNotebookModeCheckBox.isSelected(), false);
        }
        DaemonCodeAnalyzer.getInstance(project).restart();
      }
    }
  }

  @Override
  public boolean isModified(@NotNull DatabaseSettings settings) {
    // Refreshes the shortcut link text each time the dialog checks for modifications, so a
    // shortcut reassigned on the keymap page shows up here without reopening the page.
    updateShortcutText();
    if (settings.isShowErrorInEditor() != myShowErrorBalloonCheckbox.isSelected()) return true;
    if (settings.alwaysReviewParameters != myReviewParametersCheckBox.isSelected()) return true;
    if (settings.warnAboutUnsafeQuery != myUnsafeQueryWarningBox.isSelected()) return true;
    if (settings.trackNamespaces != myTrackNamespacesBox.isSelected()) return true;
    if (settings.skipRefactoringPreview != mySkipRefactoringPreviewBox.isSelected()) return true;

    // Stores the widgets into the selected copy before comparing, so pending edits to the current
    // option count as modifications. The loop then finds edits made to any option, including ones
    // selected earlier.
    storeMyAction(mySelectedRunAction);
    for (MyAction action : myRunActions) {
      if (!action.orig.equals(action.temp)) return true;
    }

    if (settings.loadSlowDocumentation != myPreviewRowsCheckBox.isSelected()) return true;
    // Parsed with the same 0 fallback as `apply`, so a field holding "abc" while the stored value
    // is 0 does not report a change.
    if (settings.previewRows != StringUtil.parseInt(myPreviewRowsTextField.getText(), 0)) return true;

    if (settings.ddlConfirmLoss != myDdlConfirmOnClose.isSelected()) return true;
    if (settings.alwaysShowConsoleToolbar != myConsoleToolbarCheckBox.isSelected()) return true;

    if (settings.alwaysQualifyNames != myQualifyNamesCheckBox.isSelected()) return true;
    if (settings.shortenTabNames != myShortenTabNames.isSelected()) return true;
    // An empty or blank field is normalised to null exactly as in `apply`, so it matches a stored
    // null prefix.
    if (!StringUtil.equals(settings.resultsTitlePrefix, StringUtil.nullize(myResultsTitlePrefixField.getText(), true))) return true;
    if (settings.resultsTitlePrefixEnabled != myResultsTitlePrefixCheckBox.isSelected()) return true;

    if (settings.notebookMode != myNotebookModeCheckBox.isSelected()) return true;
    if (settings.showOutputInTab != myShowOutputInTabCheckBox.isSelected()) return true;
    // Enum constants are compared by identity, which is exact for enum values.
    if (settings.splitScriptMode != mySplitScriptCombo.getItem()) return true;
    if (settings.contextTemplateTarget != myContextTemplateTargetCombo.getItem()) return true;

    return false;
  }

  /**
   * The order is required: the old selection's widget values are saved into its copy before the
   * new selection's copy is loaded. On the first call the old selection is null and the save is
   * skipped. The toolbar is then refreshed so the toggle highlight moves at once.
   */
  private void setSelectedRunAction(MyAction a) {
    storeMyAction(mySelectedRunAction);
    mySelectedRunAction = a;
    restoreMyAction(mySelectedRunAction);
    myToolbar.updateActionsImmediately();
  }

  /**
   * When the execute action has no keyboard shortcut, the empty text is replaced by the
   * assign-shortcut prompt.
   */
  private void updateShortcutText() {
    String text = KeymapUtil.getFirstKeyboardShortcutText(mySelectedRunAction.executeAction);
    myShortcutLink.setText(text.isEmpty() ? DatabaseBundle.message("data.source.settings.general.execute.assign.shortcut") : text);
  }

  /**
   * Combo indexes are 0-based while stored values are 1-based; selecting the third "inside
   * statement" item stores `execInside` 3. A combo with no selection gives index -1 and stores 0.
   */
  private void storeMyAction(MyAction a) {
    if (a == null) return;
    a.temp.newTab = myShowQueryResultsInCheckBox.isSelected();
    a.temp.execInside = myInsideStatementCombo.getSelectedIndex() + 1;
    a.temp.execOutside = myOutsideStatementCombo.getSelectedIndex() + 1;
    a.temp.execSelection = mySelectionPresentCombo.getSelectedIndex() + 1;
  }

  /**
   * The inverse of `storeMyAction`: a stored 3 selects index 2 and a stored 0 clears the
   * selection. A value past the item count makes `setSelectedIndex` throw
   * `IllegalArgumentException`. It also refreshes the shortcut link for the newly shown action.
   */
  private void restoreMyAction(MyAction a) {
    if (a == null) return;
    myInsideStatementCombo.setSelectedIndex(a.temp.execInside - 1);
    myOutsideStatementCombo.setSelectedIndex(a.temp.execOutside - 1);
    mySelectionPresentCombo.setSelectedIndex(a.temp.execSelection - 1);
    myShowQueryResultsInCheckBox.setSelected(a.temp.newTab);
    updateShortcutText();
  }

  private void $$$setupUI$$$() {
    // Must come first: the shortcut link and the two enum combos it creates are added to the grid
    // further down.
    createUIComponents();
    JPanel rootPanel = new JPanel();
    myPanel = rootPanel;
    // A 26-row, 5-column grid; the row argument of each `GridConstraints` below, not the order of
    // the `add` calls, sets the visual order. For example, the execute section starts at row 0 and
    // the "other" section at row 17.
    rootPanel.setLayout(new GridLayoutManager(26, 5, new Insets(0, 0, 0, 0), -1, -1, false, false));
    // The spacer on the last row, spanning all five columns, takes up spare height so the rows
    // stay packed at the top.
    rootPanel.add(new Spacer(), new GridConstraints(25, 0, 1, 5, 0, 2, 1, 6, null, null, null));

    JLabel outsideLabel = new JBLabel();
    $$$loadLabelText$$$(outsideLabel,
      DynamicBundle.getBundle("messages/DatabaseBundle", GeneralSettingsComponent.class).getString("settings.otherwise.execute"));
    rootPanel.add(outsideLabel, new GridConstraints(3, 0, 1, 1, 4, 0, 0, 0, null, new Dimension(120, 33), null));
    ComboBox<String> outsideCombo = new ComboBox<>();
    myOutsideStatementCombo = outsideCombo;
    rootPanel.add(outsideCombo, new GridConstraints(3, 1, 1, 2, 0, 1, 2, 0, null, new Dimension(78, 33), null));

    JLabel insideLabel = new JBLabel();
    $$$loadLabelText$$$(insideLabel,
      DynamicBundle.getBundle("messages/DatabaseBundle", GeneralSettingsComponent.class).getString("settings.when.inside.statement.execute"));
    rootPanel.add(insideLabel, new GridConstraints(2, 0, 1, 1, 4, 0, 0, 0, null, null, null, 1));
    ComboBox<String> insideCombo = new ComboBox<>();
    myInsideStatementCombo = insideCombo;
    rootPanel.add(insideCombo, new GridConstraints(2, 1, 1, 2, 0, 1, 2, 0, null, null, null));
    // The column-3 spacer takes up spare width so the combos in columns 1 and 2 do not stretch
    // across the page.
    rootPanel.add(new Spacer(), new GridConstraints(2, 3, 1, 1, 0, 1, 6, 1, null, null, null));

    JLabel selectionLabel = new JBLabel();
    $$$loadLabelText$$$(selectionLabel,
      DynamicBundle.getBundle("messages/DatabaseBundle", GeneralSettingsComponent.class).getString("settings.for.selection.execute"));
    rootPanel.add(selectionLabel, new GridConstraints(4, 0, 1, 1, 4, 0, 0, 0, null, null, null));
    ComboBox<String> selectionCombo = new ComboBox<>();
    mySelectionPresentCombo = selectionCombo;
    rootPanel.add(selectionCombo, new GridConstraints(4, 1, 1, 2, 0, 1, 2, 0, null, null, null));

    TitledSeparator otherSeparator = new TitledSeparator();
    otherSeparator.setText(DynamicBundle.getBundle("messages/DatabaseBundle", GeneralSettingsComponent.class).getString("settings.other"));
    rootPanel.add(otherSeparator, new GridConstraints(17, 0, 1, 4, 0, 3, 6, 0, null, null, null));
    TitledSeparator executeSeparator = new TitledSeparator();
    executeSeparator.setText(
      DynamicBundle.getBundle("messages/DatabaseBundle", GeneralSettingsComponent.class).getString("settings.execute.in.console"));
    rootPanel.add(executeSeparator, new GridConstraints(0, 0, 1, 4, 0, 3, 6, 0, null, null, null));

    JPanel runChooserPanel = new JPanel();
    myRunChooserPanel = runChooserPanel;
    runChooserPanel.setLayout(new BorderLayout(0, 0));
    rootPanel.add(runChooserPanel, new GridConstraints(1, 0, 1, 1, 0, 3, 0, 3, null, null, null));
    // The shortcut link sits on the same row as the run-option toolbar, after its label in column
    // 1, so it is shown next to the options it refers to.
    rootPanel.add(myShortcutLink, new GridConstraints(1, 2, 1, 1, 8, 2, 3, 3, null, null, null));
    JBLabel shortcutLabel = new JBLabel();
    $$$loadLabelText$$$(shortcutLabel,
      DynamicBundle.getBundle("messages/DatabaseBundle", GeneralSettingsComponent.class).getString("settings.shortcut"));
    rootPanel.add(shortcutLabel, new GridConstraints(1, 1, 1, 1, 0, 0, 0, 0, null, null, null));

    JBCheckBox errorBalloonBox = new JBCheckBox();
    myShowErrorBalloonCheckbox = errorBalloonBox;
    $$$loadButtonText$$$(errorBalloonBox,
      DynamicBundle.getBundle("messages/DatabaseBundle", GeneralSettingsComponent.class).getString("jdbc.console.property.label.error.balloon"));
    rootPanel.add(errorBalloonBox, new GridConstraints(10, 0, 1, 3, 8, 0, 3, 0, null, null, null));

    JBCheckBox reviewParametersBox = new JBCheckBox();
    myReviewParametersCheckBox = reviewParametersBox;
    $$$loadButtonText$$$(reviewParametersBox,
      DynamicBundle.getBundle("messages/DatabaseBundle", GeneralSettingsComponent.class).getString("settings.review.parameters.before.execution"));
    rootPanel.add(reviewParametersBox, new GridConstraints(11, 0, 1, 3, 8, 0, 0, 0, null, null, null));

    JPanel previewRowsPanel = new JPanel();
    // Nested one-row grid with a 4-pixel horizontal gap so the checkbox, number field and trailing
    // label read as one sentence.
    previewRowsPanel.setLayout(new GridLayoutManager(1, 4, new Insets(0, 0, 0, 0), 4, -1, false, false));
    rootPanel.add(previewRowsPanel, new GridConstraints(18, 0, 1, 3, 0, 3, 3, 3, null, null, null));
    JBCheckBox previewRowsBox = new JBCheckBox();
    myPreviewRowsCheckBox = previewRowsBox;
    $$$loadButtonText$$$(previewRowsBox,
      DynamicBundle.getBundle("messages/DatabaseBundle", GeneralSettingsComponent.class).getString("settings.show.first"));
    previewRowsPanel.add(previewRowsBox, new GridConstraints(0, 0, 1, 1, 8, 0, 3, 0, null, null, null));
    JBTextField previewRowsField = new JBTextField();
    myPreviewRowsTextField = previewRowsField;
    previewRowsField.setColumns(4);
    // The value 4 is `SwingConstants.RIGHT`, so the row count is right-aligned in its four-column
    // field.
    previewRowsField.setHorizontalAlignment(4);
    previewRowsField.setText("");
    previewRowsPanel.add(previewRowsField, new GridConstraints(0, 1, 1, 1, 0, 1, 0, 0, null, null, null));
    JLabel previewRowsLabel = new JBLabel();
    $$$loadLabelText$$$(previewRowsLabel,
      DynamicBundle.getBundle("messages/DatabaseBundle", GeneralSettingsComponent.class).getString("settings.data.rows.in.documentation"));
    previewRowsPanel.add(previewRowsLabel, new GridConstraints(0, 2, 1, 1, 8, 0, 0, 0, null, null, null));
    previewRowsPanel.add(new Spacer(), new GridConstraints(0, 3, 1, 1, 0, 1, 6, 1, null, null, null));

    JBCheckBox consoleToolbarBox = new JBCheckBox();
    myConsoleToolbarCheckBox = consoleToolbarBox;
    $$$loadButtonText$$$(consoleToolbarBox,
      DynamicBundle.getBundle("messages/DatabaseBundle", GeneralSettingsComponent.class).getString("settings.always.show.console.toolbar.in.editor"));
    rootPanel.add(consoleToolbarBox, new GridConstraints(12, 0, 1, 3, 8, 0, 0, 0, null, null, null));

    JBCheckBox qualifyNamesBox = new JBCheckBox();
    myQualifyNamesCheckBox = qualifyNamesBox;
    $$$loadButtonText$$$(qualifyNamesBox,
      DynamicBundle.getBundle("messages/DatabaseBundle", GeneralSettingsComponent.class)
        .getString("settings.always.show.qualified.names.for.database.objects"));
    rootPanel.add(qualifyNamesBox, new GridConstraints(19, 0, 1, 3, 8, 0, 0, 0, null, new Dimension(336, 19), null));

    JBCheckBox unsafeQueryBox = new JBCheckBox();
    myUnsafeQueryWarningBox = unsafeQueryBox;
    $$$loadButtonText$$$(unsafeQueryBox,
      DynamicBundle.getBundle("messages/DatabaseBundle", GeneralSettingsComponent.class)
        .getString("settings.show.warning.before.executing.potentially.unsafe.queries"));
    rootPanel.add(unsafeQueryBox, new GridConstraints(14, 0, 1, 3, 8, 0, 0, 0, null, null, null));

    JBCheckBox ddlConfirmBox = new JBCheckBox();
    myDdlConfirmOnClose = ddlConfirmBox;
    $$$loadButtonText$$$(ddlConfirmBox,
      DynamicBundle.getBundle("messages/DatabaseBundle", GeneralSettingsComponent.class)
        .getString("settings.confirm.cancellation.for.dialogs.that.modify.schema"));
    rootPanel.add(ddlConfirmBox, new GridConstraints(21, 0, 1, 3, 8, 0, 3, 0, null, new Dimension(347, 19), null));

    JPanel titlePrefixOuterPanel = new JPanel();
    titlePrefixOuterPanel.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
    // Two nested panels hold the "treat text as title" label and the prefix field on row 16, just
    // under the checkbox on row 15 that enables the field.
    rootPanel.add(titlePrefixOuterPanel, new GridConstraints(16, 0, 1, 3, 0, 3, 3, 3, null, null, null));
    JPanel titlePrefixPanel = new JPanel();
    titlePrefixPanel.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), 4, -1, false, false));
    titlePrefixOuterPanel.add(titlePrefixPanel, new GridConstraints(0, 0, 1, 2, 0, 3, 3, 3, null, null, null));
    JLabel titlePrefixLabel = new JBLabel();
    $$$loadLabelText$$$(titlePrefixLabel,
      DynamicBundle.getBundle("messages/DatabaseBundle", GeneralSettingsComponent.class).getString("settings.treat.text.as.title.after"));
    titlePrefixPanel.add(titlePrefixLabel, new GridConstraints(0, 0, 1, 1, 8, 0, 0, 0, null, null, null, 3));
    JBTextField titlePrefixField = new JBTextField();
    myResultsTitlePrefixField = titlePrefixField;
    titlePrefixPanel.add(titlePrefixField, new GridConstraints(0, 1, 1, 1, 0, 1, 3, 3, null, null, null));

    JBCheckBox titlePrefixBox = new JBCheckBox();
    myResultsTitlePrefixCheckBox = titlePrefixBox;
    $$$loadButtonText$$$(titlePrefixBox,
      DynamicBundle.getBundle("messages/DatabaseBundle", GeneralSettingsComponent.class)
        .getString("settings.create.title.for.results.from.comment.before.query"));
    rootPanel.add(titlePrefixBox, new GridConstraints(15, 0, 1, 2, 8, 0, 0, 0, null, null, null));

    JCheckBox trackNamespacesBox = new JCheckBox();
    myTrackNamespacesBox = trackNamespacesBox;
    $$$loadButtonText$$$(trackNamespacesBox,
      DynamicBundle.getBundle("messages/DatabaseBundle", GeneralSettingsComponent.class)
        .getString("settings.track.databases.schemas.creation.and.deletion"));
    rootPanel.add(trackNamespacesBox, new GridConstraints(13, 0, 1, 1, 8, 0, 3, 0, null, null, null));

    JBCheckBox skipPreviewBox = new JBCheckBox();
    mySkipRefactoringPreviewBox = skipPreviewBox;
    $$$loadButtonText$$$(skipPreviewBox,
      DynamicBundle.getBundle("messages/DatabaseBundle", GeneralSettingsComponent.class).getString("settings.skip.database.refactoring.preview"));
    rootPanel.add(skipPreviewBox, new GridConstraints(22, 0, 1, 3, 8, 0, 3, 0, null, new Dimension(347, 19), null));

    JBCheckBox notebookModeBox = new JBCheckBox();
    myNotebookModeCheckBox = notebookModeBox;
    $$$loadButtonText$$$(notebookModeBox,
      DynamicBundle.getBundle("messages/DatabaseBundle", GeneralSettingsComponent.class).getString("settings.database.notebook.mode"));
    rootPanel.add(notebookModeBox, new GridConstraints(8, 0, 1, 3, 8, 0, 3, 0, null, null, null));

    JBCheckBox outputInTabBox = new JBCheckBox();
    myShowOutputInTabCheckBox = outputInTabBox;
    $$$loadButtonText$$$(outputInTabBox,
      DynamicBundle.getBundle("messages/DatabaseBundle", GeneralSettingsComponent.class).getString("settings.open.output.in.services.tab"));
    rootPanel.add(outputInTabBox, new GridConstraints(9, 0, 1, 1, 8, 0, 0, 0, null, null, null));

    JBCheckBox resultsInNewTabBox = new JBCheckBox();
    myShowQueryResultsInCheckBox = resultsInNewTabBox;
    $$$loadButtonText$$$(resultsInNewTabBox,
      DynamicBundle.getBundle("messages/DatabaseBundle", GeneralSettingsComponent.class).getString("settings.open.results.in.new.tab"));
    rootPanel.add(resultsInNewTabBox, new GridConstraints(5, 0, 1, 3, 4, 0, 3, 0, null, null, null));

    JLabel splitScriptLabel = new JBLabel();
    $$$loadLabelText$$$(splitScriptLabel,
      DynamicBundle.getBundle("messages/DatabaseBundle", GeneralSettingsComponent.class)
        .getString("settings.split.a.script.for.execution.in.generic.and.ansi.sql.dialects"));
    rootPanel.add(splitScriptLabel, new GridConstraints(6, 0, 1, 1, 8, 0, 0, 0, null, null, null));
    // The split-mode combo takes its own row under its label instead of sharing a row with it,
    // unlike the execute combos.
    rootPanel.add(mySplitScriptCombo, new GridConstraints(7, 0, 1, 1, 0, 1, 2, 0, null, null, null));

    JBCheckBox shortenTabNamesBox = new JBCheckBox();
    myShortenTabNames = shortenTabNamesBox;
    $$$loadButtonText$$$(shortenTabNamesBox,
      DynamicBundle.getBundle("messages/DatabaseBundle", GeneralSettingsComponent.class).getString("settings.shorten.tab.names.objects"));
    rootPanel.add(shortenTabNamesBox, new GridConstraints(20, 0, 1, 3, 8, 0, 3, 0, null, null, null));

    ComboBox<DatabaseSettings.ContextTemplateTarget> contextTemplateTargetCombo = myContextTemplateTargetCombo;
    rootPanel.add(contextTemplateTargetCombo, new GridConstraints(24, 0, 1, 1, 0, 1, 2, 0, null, null, null));
    JLabel contextTemplateTargetLabel = new JBLabel();
    $$$loadLabelText$$$(contextTemplateTargetLabel,
      DynamicBundle.getBundle("messages/DatabaseBundle", GeneralSettingsComponent.class).getString("settings.context.template.target"));
    rootPanel.add(contextTemplateTargetLabel, new GridConstraints(23, 0, 1, 1, 8, 0, 0, 0, null, null, null));

    // Linking labels to their fields lets a label's mnemonic move focus into the field it names.
    outsideLabel.setLabelFor(outsideCombo);
    insideLabel.setLabelFor(insideCombo);
    selectionLabel.setLabelFor(selectionCombo);
    previewRowsLabel.setLabelFor(previewRowsField);
    titlePrefixLabel.setLabelFor(titlePrefixField);
    splitScriptLabel.setLabelFor(mySplitScriptCombo);
    contextTemplateTargetLabel.setLabelFor(contextTemplateTargetCombo);
  }

  /**
   * Returns the same root panel as `getComponent`.
   */
  public JComponent $$$getRootComponent$$$() {
    return myPanel;
  }

  // strips '&' mnemonic markers from the text; "&&" stands for a literal '&'
  private void $$$loadLabelText$$$(JLabel label, String text) {
    StringBuffer result = new StringBuffer();
    boolean hasMnemonic = false;
    char mnemonic = '\0';
    int mnemonicIndex = -1;
    // Worked example: "&Save" gives text "Save" with mnemonic 'S' at index 0, and "A&&B" gives
    // "A&B" with no mnemonic. A trailing lone '&' is dropped, and only the first single '&' sets
    // the mnemonic; later ones are just removed.
    for (int index = 0; index < text.length(); index++) {
      if (text.charAt(index) == '&') {
        index++;
        if (index == text.length()) break;
        if (!hasMnemonic && text.charAt(index) != '&') {
          hasMnemonic = true;
          mnemonic = text.charAt(index);
          // The index is taken from the output built so far, not from the source, because every
          // '&' removed before this point shifts the positions.
          mnemonicIndex = result.length();
        }
      }
      result.append(text.charAt(index));
    }
    label.setText(result.toString());
    if (hasMnemonic) {
      label.setDisplayedMnemonic(mnemonic);
      label.setDisplayedMnemonicIndex(mnemonicIndex);
    }
  }

  // strips '&' mnemonic markers from the text; "&&" stands for a literal '&'
  private void $$$loadButtonText$$$(AbstractButton button, String text) {
    // Same parsing as the label variant; only the final calls differ, since a button sets its
    // mnemonic through `setMnemonic`.
    StringBuffer result = new StringBuffer();
    boolean hasMnemonic = false;
    char mnemonic = '\0';
    int mnemonicIndex = -1;
    for (int index = 0; index < text.length(); index++) {
      if (text.charAt(index) == '&') {
        index++;
        if (index == text.length()) break;
        if (!hasMnemonic && text.charAt(index) != '&') {
          hasMnemonic = true;
          mnemonic = text.charAt(index);
          mnemonicIndex = result.length();
        }
      }
      result.append(text.charAt(index));
    }
    button.setText(result.toString());
    if (hasMnemonic) {
      // Skipped when the text has no single '&', so the button keeps whatever mnemonic it already
      // had.
      button.setMnemonic(mnemonic);
      button.setDisplayedMnemonicIndex(mnemonicIndex);
    }
  }

  /**
   * Toolbar toggle for one execution option. Clicking it or pressing its Alt+digit makes it the
   * option the shared widgets edit. It stays usable inside the modal settings dialog and while
   * indexes are being built.
   */
  private class MyAction extends AlignedIconWithTextAction implements Toggleable, DumbAware {
    AnAction executeAction;
    /**
     * The live option object from the settings list; it is changed only by `apply`, which copies
     * `temp` into it.
     */
    final DatabaseSettings.ExecOption orig;
    /**
     * Working copy that the widgets edit; `reset` overwrites it from `orig` and `isModified`
     * compares the two.
     */
    final DatabaseSettings.ExecOption temp = new DatabaseSettings.ExecOption();

    MyAction(int index, DatabaseSettings.ExecOption orig) {
      this.orig = orig;
      // Option 1 maps to "Console.Jdbc.Execute" and option 2 to "Console.Jdbc.Execute.2"; only
      // numbers above 1 get a suffix.
      String id = "Console.Jdbc.Execute" + (index > 1 ? "." + index : "");
      executeAction = ActionManager.getInstance().getAction(id);
      // If no action is registered under the id, the raw id becomes the button text and `update`
      // disables the button.
      String text = executeAction == null ? id : executeAction.getTemplatePresentation().getText();
      getTemplatePresentation().setText(text);
      getTemplatePresentation().setDescription(DatabaseBundle.messagePointer(
        "action.GeneralSettingsComponent.edit.settings.for.description", text));
      setEnabledInModalContext(true);
      // Binds Alt plus the option's number; this keystroke is what the constructor registers on
      // the settings panel.
      setShortcutSet(new CustomShortcutSet(new KeyboardShortcut(KeyStroke.getKeyStroke("alt " + index), null)));
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
      super.update(e);
      e.getPresentation().setEnabled(executeAction != null);
      // Shown as pressed only for the option currently being edited, which is why
      // `setSelectedRunAction` asks the toolbar to update right away.
      Toggleable.setSelected(e.getPresentation(), this == mySelectedRunAction);
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
      // Selecting an option saves the widgets into the previous option's copy before loading this
      // one, so switching loses no edits.
      setSelectedRunAction(this);
    }
  }
}
