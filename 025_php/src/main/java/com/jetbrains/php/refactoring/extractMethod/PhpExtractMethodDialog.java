/*
 * Builds and runs the PHP extract-function/extract-method dialog, which also serves as the live
 * settings object the code generator reads. A static factory constructs the dialog, calls the
 * private init to fill the parameter table and wire listeners, then calls the base init to lay out
 * the panels. Every change to the name, visibility, static flag, output mode, folding or table
 * cells regenerates the signature preview from this object's getters. A background task counts
 * duplicate fragments using a copy of the settings with a fixed name. On OK the parameters are
 * validated and committed and the PhpDoc and visibility defaults are saved; after the dialog
 * closes, usage statistics are logged.
 */
package com.jetbrains.php.refactoring.extractMethod;

import com.intellij.internal.statistic.eventLog.events.EventPair;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.editor.colors.EditorFontType;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ComponentValidator;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.refactoring.ui.MethodSignatureComponent;
import com.intellij.refactoring.ui.NameSuggestionsField;
import com.intellij.refactoring.ui.RefactoringDialog;
import com.intellij.refactoring.util.CommonRefactoringUtil;
import com.intellij.ui.DocumentAdapter;
import com.intellij.ui.IdeBorderFactory;
import com.intellij.ui.JBColor;
import com.intellij.ui.TableUtil;
import com.intellij.ui.ToolbarDecorator;
import com.intellij.ui.components.JBCheckBox;
import com.intellij.ui.table.JBTable;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.ui.ColumnInfo;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.ListTableModel;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.codeInsight.PhpScopeHolder;
import com.jetbrains.php.config.PhpLanguageFeature;
import com.jetbrains.php.lang.PhpFileType;
import com.jetbrains.php.lang.inspections.quickfix.PhpAddMethodDeclarationQuickFix;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpModifier;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpTypedElement;
import com.jetbrains.php.lang.psi.elements.impl.PhpNamedElementImpl;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.refactoring.PhpFunctionCodeGenerator;
import com.jetbrains.php.refactoring.PhpNameUtil;
import com.jetbrains.php.refactoring.PhpRefactoringSettings;
import com.jetbrains.php.refactoring.ui.PhpCodeComponentsFactory;
import com.jetbrains.php.refactoring.validation.PhpNameConflictDetector;
import com.jetbrains.php.refactoring.validation.PhpParameterValidator;

import gnu.trove.THashMap;
import gnu.trove.THashSet;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpExtractMethodDialog extends RefactoringDialog implements PhpExtractMethodSettings {
  private static final String HELP_ID = "refactoring.extractMethod";

  private static final String DIMENSION_SERVICE_KEY_BASE = "#com.jetbrains.php.refactoring.extractMethod.PhpExtractMethodDialog#";
  /**
   * Shared by every dialog instance for the parameter table; the static block keeps the global
   * editor font's family and style but forces size 12.
   */
  private static Font defaultTableFont = EditorFontType.getGlobalPlainFont(); 
  static {
    defaultTableFont = new Font(defaultTableFont.getFontName(), defaultTableFont.getStyle(), 12);
  }
  /**
   * Created at the end of the constructor from myNameSuggestions and placed into
   * myNameTextFieldPanel; getName trims its entered text.
   */
  private final NameSuggestionsField myNameSuggestionField;
  /**
   * Kept so collectStatistics can tell whether the final name is one of the offered suggestions.
   */
  private final String[] myNameSuggestions;
  /**
   * Null in extract-function mode; otherwise the visibility preselected when the dialog opened, so
   * init uses it as the function/method flag and collectStatistics compares it with the final
   * choice.
   */
  private PhpModifier.Access myDefaultVisibility;

  private JCheckBox myDeclareStaticCheckBox;
  private JRadioButton myPublicRadioButton;
  private JRadioButton myProtectedRadioButton;
  private JRadioButton myPrivateRadioButton;
  private JBTable myParametersTable;
  private JPanel myVisibilityPanel;
  private JPanel myNamePanel;
  private JCheckBox myReplaceBreakContinueWithReturnCheckBox;
  private JRadioButton myOutputByParametersRadioButton;
  private JRadioButton myOutputByReturnRadioButton;

  private JPanel myTransformationOptionsPanel;
  private JTextArea myOutputVariablesArea;
  private JPanel myOutputVariablesPanel;
  private JPanel mySignaturePreviewPanel;
  private JPanel myTopPanel;
  private JCheckBox myGeneratePhpDoc;
  private JPanel myDuplicatesPanel;
  private JPanel myNameTextFieldPanel;
  private JBCheckBox myDuplicatesCheckBox;
  private JBCheckBox myFoldParametersCheckBox;

  /**
   * The selected code; it supplies name suggestions, the scope holder, the start statement's
   * namespace and the generated body text.
   */
  private final PhpExtractMethodCodeFragment myFragment;
  private final PhpNameConflictDetector myNameConflictDetector;
  /**
   * Full parameter list from getParameterItems, in original order and including rows hidden by the
   * output mode; rebuilt when folding is toggled.
   */
  private List<PhpExtractMethodParameterInfo> myParameters;
  private ParametersTableModel myParametersTableModel;

  /**
   * Variables assigned in the fragment and used afterwards; if any exist, the output panel is
   * shown and the dimension key ends in "1".
   */
  private final Set<PhpPsiElement> myOutputVariables;

  @NotNull
  private final Set<PhpPsiElement> myInputVariables;
  /**
   * Saved-size key for this dialog, combining the base, the "function"/"method" prefix and whether
   * outputs exist.
   */
  private final String myDimensionServiceKey;
  private MethodSignatureComponent mySignatureComponent;

  /**
   * Shared with getParameterItems and the dummy settings so folding decisions stay the same across
   * the table, the preview and the duplicate search.
   */
  @NotNull
  private final PhpParametersFolder myParameterFolder;

  protected PhpExtractMethodDialog(@NotNull Project project,
                                   @NotNull Set<PhpPsiElement> outputVariables,
                                   @NotNull Set<PhpPsiElement> inputVariables,
                                   @NotNull PhpExtractMethodCodeFragment fragment,
                                   @NotNull PhpNameConflictDetector nameConflictDetector,
                                   boolean isReplaceBreakContinueWithReturnAllowed,
                                   boolean isDeclareStaticEnabled,
                                   boolean isDeclareStatic,
                                   @Nullable PhpModifier.Access visibility,
                                   @NotNull @NlsContexts.BorderTitle String nameBorderTitle,
                                   @NotNull String dimensionServiceKeyPrefix) {
    // The second argument false is passed to RefactoringDialog; the form's components are read
    // right below, so they must already exist when the body runs.
    super(project, false);
    this.myFragment = fragment;
    this.myNameConflictDetector = nameConflictDetector;
    this.myOutputVariables = outputVariables;
    this.myInputVariables = inputVariables;

    int outputVariablesSize = outputVariables.size();
    boolean isOutputValuesExists = outputVariablesSize > 0;
    // For example, prefix "method" with two output variables gives DIMENSION_SERVICE_KEY_BASE +
    // "method1", so each mode and output case remembers its own size.
    myDimensionServiceKey = DIMENSION_SERVICE_KEY_BASE + dimensionServiceKeyPrefix + (isOutputValuesExists ? "1" : "0");

    final StringBuilder outputVariablesBuilder = new StringBuilder();
    // Joins output names with a "$" prefix and ", " separators; outputs {a, b} give "$a, $b", and
    // an empty set gives an empty string.
    for (final Iterator<PhpPsiElement> i = outputVariables.iterator(); i.hasNext(); ) {
      outputVariablesBuilder.append("$").append(i.next().getName());
      if (i.hasNext()) {
        outputVariablesBuilder.append(", ");
      }
    }
    myOutputVariablesArea.setText(outputVariablesBuilder.toString());
    // Return-by-value is the starting output mode, which matches ParametersTableModel.init leaving
    // the table in by-value mode.
    myOutputByReturnRadioButton.setSelected(true);
    myOutputVariablesPanel.setVisible(isOutputValuesExists);
    myTransformationOptionsPanel.setVisible(isReplaceBreakContinueWithReturnAllowed);
    // A null visibility marks extract-function mode, which hides the static checkbox and the whole
    // visibility panel.
    boolean isExtractMethod = visibility != null;
    myDeclareStaticCheckBox.setVisible(isExtractMethod);
    myDeclareStaticCheckBox.setEnabled(isDeclareStaticEnabled);
    myDeclareStaticCheckBox.setSelected(isDeclareStatic);
    PhpRefactoringSettings settings = PhpRefactoringSettings.getInstance();
    myGeneratePhpDoc.setSelected(settings.EXTRACT_METHOD_GENERATE_PHPDOC);
    myDefaultVisibility = null;
    if (isExtractMethod) {
      // When the passed visibility is PUBLIC the saved default from settings picks the radio
      // button; PROTECTED or PRIVATE are used as given and the saved default is ignored.
      switch (visibility) {
        case PUBLIC:
          PhpModifier.Access defaultVisibility = settings.EXTRACT_METHOD_DEFAULT_VISIBILITY;
          myDefaultVisibility = defaultVisibility;
          switch (defaultVisibility) {
            case PUBLIC:
              myPublicRadioButton.setSelected(true);
              break;
            case PROTECTED:
              myProtectedRadioButton.setSelected(true);
              break;
            case PRIVATE:
              myPrivateRadioButton.setSelected(true);
              break;
          }
          break;
        case PROTECTED:
          myDefaultVisibility = PhpModifier.Access.PROTECTED;
          myProtectedRadioButton.setSelected(true);
          break;
        case PRIVATE:
          myDefaultVisibility = PhpModifier.Access.PRIVATE;
          myPrivateRadioButton.setSelected(true);
          break;
      }
    }
    else {
      myVisibilityPanel.setVisible(false);
    }
    myNamePanel.setBorder(IdeBorderFactory.createTitledBorder(nameBorderTitle));

    // Must run before init replaces the table model, because it configures column 0 of the table
    // created in createUIComponents.
    installValidationOnParametersTable(project);

    String[] suggestions = ArrayUtil.toStringArray(fragment.suggestMethodNames());
    // Fallback name starting from "extracted"; a candidate counts as taken when the conflict
    // detector returns non-empty text for it.
    String uniqueDefaultName =
      PhpNameUtil.unique("extracted", "", "", name -> StringUtil.isNotEmpty(myNameConflictDetector.findConflicts(name)));

    // The first suggestion from the fragment wins; the unique fallback is used only when the
    // fragment suggests none.
    myNameSuggestions = suggestions.length != 0 ? suggestions : new String[]{uniqueDefaultName};
    myNameSuggestionField = new NameSuggestionsField(myNameSuggestions, project, PhpFileType.INSTANCE);
    myNameTextFieldPanel.add(myNameSuggestionField);

    // Assigned last, yet init and getParameterItems need it; the factories call init only after
    // the constructor returns.
    myParameterFolder = new PhpParametersFolder();
  }

  /**
   * The checkbox stays hidden unless the background search finds at least one duplicate; method is
   * true in extract-method mode.
   */
  private void initDuplicatesCountLabel(Project project, boolean method) {
    myDuplicatesCheckBox.setVisible(false);
    PhpExtractMethodDialog settings = this;
    ProgressManager.getInstance().run(
      new Task.Backgroundable(myProject, PhpBundle.message("PhpExtractMethodDialog.duplicates.pending")) {
        @Override
        public void run(@NotNull ProgressIndicator indicator) {
          // The PSI work runs inside a read action: it builds a definition from the dummy
          // settings, collects the scopes to search around the fragment's scope holder, and counts
          // matches.
          int duplicatesCount = ReadAction.compute(() -> {
            Function definition = PhpExtractMethodHandler.createDefinition(project, createDummySettings(settings), method);
            List<PsiElement> scopes =
              PhpExtractMethodHandler.collectDuplicateScopes(myFragment.getScopeHolder(), myFragment.getScopeHolder());
            return PhpExtractMethodHandler.createDuplicatesFinder(myFragment).findDuplicates(scopes, definition).size();
          });
          // With a count of 3, for example, the checkbox is shown with the count message built
          // from 3; zero leaves it hidden, so processDuplicates stays false unless the user ticks
          // a visible box.
          if (duplicatesCount > 0) {
            myDuplicatesCheckBox.setVisible(true);
            myDuplicatesCheckBox.setText(PhpBundle.message("PhpExtractMethodDialog.duplicates.count", duplicatesCount));
          }
        }
      });
  }

  @Override
  public boolean processDuplicates() {
    return myDuplicatesCheckBox.isSelected();
  }

  @Override
  @NotNull
  public PhpParametersFolder getParameterFolder() {
    return myParameterFolder;
  }

  /**
   * Returns a settings view that reads live values from the dialog but fixes the name to "dummy",
   * turns PhpDoc and trailing commas off and uses an empty return type, so the definition built
   * for the duplicate search does not depend on those user choices.
   */
  private static PhpExtractMethodSettings createDummySettings(PhpExtractMethodDialog settings) {
    return new PhpExtractMethodSettings() {
      @Override
      @NotNull
      public Set<PhpPsiElement> getOutputVariables() {
        Set myOutputVariables = settings.myOutputVariables;
        return myOutputVariables;
      }

      @Override
      @NotNull
      public Set<PhpPsiElement> getInputVariables() {
        Set myInputVariables = settings.myInputVariables;
        return myInputVariables;
      }

      @Override
      public boolean isPassOutputByReference() {
        return settings.isPassOutputByReference();
      }

      @Override
      public boolean isReplaceBreakContinueWithReturn() {
        return settings.isReplaceBreakContinueWithReturn();
      }

      @Override
      public boolean generatePhpDoc() {
        return false;
      }

      @NotNull
      @Override
      public PhpParametersFolder getParameterFolder() {
        PhpParametersFolder myParameterFolder = settings.myParameterFolder;
        return myParameterFolder;
      }

      @NotNull
      @Override
      public String getName() {
        return "dummy";
      }

      @NotNull
      @Override
      public List<PhpExtractMethodParameterInfo> getParameters() {
        // Reads the dialog's current table items at call time, so the background search sees
        // whatever rows are shown when it runs.
        List parameters = settings.getParameters();
        return parameters;
      }

      @Nullable
      @Override
      public PhpModifier.Access getVisibility() {
        return settings.getVisibility();
      }

      @Override
      public boolean isDeclareStatic() {
        return settings.isDeclareStatic();
      }

      @Override
      public boolean useTrailingCommaInParametersList() {
        return false;
      }

      @NotNull
      @Override
      public String getFunctionBody() {
        String functionBody = settings.getFunctionBody();
        return functionBody;
      }

      @NotNull
      @Override
      public String getReturnType() {
        return "";
      }
    };
  }

  /**
   * Column 0 is edited through the validating text field, and rendered cells show invalid
   * parameter text in red and the default foreground otherwise.
   */
  private void installValidationOnParametersTable(@NotNull Project project) {
    JTextField cellEditor = createParameterCellEditor(project);

    TableColumn col0 = myParametersTable.getColumnModel().getColumn(0);
    col0.setCellEditor(new DefaultCellEditor(cellEditor));

    Color defaultForeground = new DefaultTableCellRenderer().getForeground();
    col0.setCellRenderer(new DefaultTableCellRenderer() {
      @Override
      public Dimension getPreferredSize() {
        Dimension size = super.getPreferredSize();
        // Rows are made at least as tall as the editor field, so starting an edit does not clip
        // the text.
        size.height = Math.max(size.height, cellEditor.getPreferredSize().height);
        return size;
      }

      @Override
      public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
        Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
        // Runs the same validation as the editor on each render; a non-null result means the text
        // is not a valid parameter.
        ValidationInfo simpleValidation =
          PhpExtractMethodDialog.validateParameterText(project, ((String)value));
        if (simpleValidation != null) {
          component.setForeground(JBColor.RED);
        }
        else {
          component.setForeground(defaultForeground);
        }
        return component;
      }
    });
  }

  @NotNull
  private JTextField createParameterCellEditor(@NotNull Project project) {
    JTextField cellEditor = new JTextField();

    cellEditor.putClientProperty("JComponent.compactHeight", Boolean.TRUE);
    cellEditor.getDocument().addDocumentListener(new DocumentAdapter() {
      @Override
      protected void textChanged(@NotNull DocumentEvent e) {
        ValidationInfo simpleValidation = PhpExtractMethodDialog.validateParameterText(project, cellEditor.getText());
        cellEditor.putClientProperty("JComponent.outline", simpleValidation != null ? "error" : null);
      }
    });

    // The validator is tied to the dialog's disposable, so it is released with the dialog;
    // withComponent points the message at this field.
    new ComponentValidator(getDisposable())
      .withValidator(() -> withComponent(validateParameterText(project, cellEditor.getText()), cellEditor))
      .installOn(cellEditor);

    cellEditor.getDocument().addDocumentListener(new DocumentAdapter() {
      @Override
      protected void textChanged(@NotNull DocumentEvent e) {
        ComponentValidator.getInstance(cellEditor).ifPresent(ComponentValidator::revalidate);
      }
    });

    return cellEditor;
  }

  /**
   * Builds a Parameter PSI element from the raw cell text and validates it with no extra context;
   * null means the text is acceptable.
   */
  private static ValidationInfo validateParameterText(@NotNull Project project, String text) {
    Parameter parameter = PhpExtractMethodParameterInfo.constructParameter(project, text);
    return PhpParameterValidator.validateParameter(project, parameter, text, null);
  }

  @Nullable
  private static ValidationInfo withComponent(@Nullable ValidationInfo info, @Nullable JTextField cellEditor) {
    return info != null ? new ValidationInfo(info.message, cellEditor) : null;
  }

  /**
   * Creates the table model and the parameters table; installValidationOnParametersTable and init
   * both read these fields, so they must exist first.
   */
  private void createUIComponents() {
    myParametersTableModel = new ParametersTableModel();
    myParametersTable = new PhpExtractMethodParamsTable(myParametersTableModel);
    // A fixed row height of 20; the column-0 renderer can still ask for a taller preferred size.
    myParametersTable.setRowHeight(20);
  }

  @NotNull
  public static PhpExtractMethodDialog createExtractFunctionDialog(@NotNull Project project,
                                                                   @NotNull PhpExtractMethodCodeFragment fragment,
                                                                   @NotNull Set<PhpPsiElement> inputVariables,
                                                                   @NotNull Set<PhpPsiElement> outputVariables,
                                                                   @NotNull PhpNameConflictDetector nameConflictDetector,
                                                                   boolean isReplaceBreakContinueWithReturnEnabled) {
    // In function mode static is both disabled and unselected and visibility is null, so the
    // visibility panel is hidden and getVisibility should return null.
    PhpExtractMethodDialog dialog = new PhpExtractMethodDialog(project, outputVariables, inputVariables, fragment,
                                                               nameConflictDetector,
                                                               isReplaceBreakContinueWithReturnEnabled, false, false,
                                                               null,
                                                               PhpBundle.message("PhpExtractMethodDialog.function"),
                                                               "function");
    // The private init fills the table and builds the signature preview before the base init lays
    // out the panels; the base init is what calls createNorthPanel and createCenterPanel.
    dialog.init(fragment, inputVariables, outputVariables);
    dialog.setTitle(PhpBundle.message("PhpExtractMethodDialog.extract.function"));
    dialog.init();

    return dialog;
  }

  @NotNull
  public static PhpExtractMethodDialog createExtractMethodDialog(@NotNull Project project,
                                                                 @NotNull PhpExtractMethodCodeFragment fragment,
                                                                 @NotNull Set<PhpPsiElement> inputVariables,
                                                                 Set<PhpPsiElement> outputVariables,
                                                                 @NotNull PhpNameConflictDetector nameConflictDetector,
                                                                 boolean isReplaceBreakContinueWithReturnEnabled,
                                                                 boolean isDeclareStaticEnabled,
                                                                 boolean isDeclareStatic,
                                                                 @NotNull PhpModifier.Access visibility) {
    // Unlike the function factory, the caller's static flags and visibility are passed through,
    // and the "method" prefix selects separate saved dialog sizes.
    PhpExtractMethodDialog dialog = new PhpExtractMethodDialog(project, outputVariables, inputVariables, fragment,
                                                               nameConflictDetector, isReplaceBreakContinueWithReturnEnabled,
                                                               isDeclareStaticEnabled, isDeclareStatic, visibility,
                                                               PhpBundle.message("PhpExtractMethodDialog.method"),
                                                               "method");
    dialog.init(fragment, inputVariables, outputVariables);
    dialog.setTitle(PhpBundle.message("PhpExtractMethodDialog.extract.method"));
    dialog.init();

    return dialog;
  }

  /**
   * Called once by each factory after construction; it fills the table, adds every listener that
   * refreshes the preview, and starts the duplicate count.
   */
  private void init(@NotNull PhpExtractMethodCodeFragment fragment,
                    @NotNull Set<PhpPsiElement> inputVariables,
                    @NotNull Set<PhpPsiElement> outputVariables) {
    myParameters = getParameterItems(fragment, inputVariables, outputVariables, myParameterFolder);
    // ParametersTableModel.init stores the full list and then hides rows not enabled in by-value
    // mode.
    myParametersTableModel.init(myParameters);
    myParametersTable.setModel(myParametersTableModel);

    configureTableSelectionModel();

    myNameSuggestionField.addDataChangedListener(() -> updateSignaturePreview());

    ActionListener updateActionListener = new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        updateSignaturePreview();
      }
    };
    // Switching output mode updates each enabled parameter's mode, hides or restores table rows,
    // and refreshes the preview; both radio buttons also get the plain preview listener.
    ActionListener updateTableModelListener = new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        boolean isReturnByRef = isPassOutputByReference();
        List<PhpExtractMethodParameterInfo> infos = getParametersByReturnType(isReturnByRef);
        updateParameters(infos, isReturnByRef);
        myParametersTableModel.setReturnByRefMode(isReturnByRef);
        updateSignaturePreview();
      }
    };
    myOutputByParametersRadioButton.addActionListener(updateTableModelListener);
    myOutputByParametersRadioButton.addActionListener(updateActionListener);
    myOutputByReturnRadioButton.addActionListener(updateTableModelListener);
    myOutputByReturnRadioButton.addActionListener(updateActionListener);
    myDeclareStaticCheckBox.addActionListener(updateActionListener);
    myPublicRadioButton.addActionListener(updateActionListener);
    myProtectedRadioButton.addActionListener(updateActionListener);
    myPrivateRadioButton.addActionListener(updateActionListener);
    // Any table edit, including ParametersTableModel.setValueAt firing a full data change,
    // regenerates the signature preview.
    myParametersTable.getModel().addTableModelListener(new TableModelListener() {
      @Override
      public void tableChanged(TableModelEvent e) {
        updateSignaturePreview();
      }
    });

    // Shown only when the folder reports that the parameters can be folded.
    myFoldParametersCheckBox.setVisible(myParameterFolder.isParametersFoldable());
    // Toggling folding rebuilds the parameter list from the fragment's variables and reinitialises
    // the model, which discards earlier edits in the table and resets it to by-value mode.
    myFoldParametersCheckBox.addActionListener(e -> {
      myParameterFolder.setFoldingSelected(myFoldParametersCheckBox.isSelected());
      myParameters = getParameterItems(myFragment, inputVariables, outputVariables, myParameterFolder);
      myParametersTableModel.init(myParameters);
      updateSignaturePreview();
    });

    initSignaturePanel();
    updateSignaturePreview();
    // myDefaultVisibility is non-null only in extract-method mode, so it serves as the method flag
    // for the duplicate definition.
    initDuplicatesCountLabel(myProject, myDefaultVisibility != null);
  }

  /**
   * One row can be selected at a time, and the first row and first column start selected, so the
   * table opens with its first cell focused.
   */
  private void configureTableSelectionModel() {
    ListSelectionModel model = myParametersTable.getSelectionModel();
    model.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    model.setSelectionInterval(0, 0);
    myParametersTable.setSelectionModel(model);

    TableColumnModel columnModel = myParametersTable.getColumnModel();
    ListSelectionModel columnSelectionModel = columnModel.getSelectionModel();
    columnSelectionModel.setSelectionInterval(0, 0);
    myParametersTable.setColumnModel(columnModel);
  }

  /**
   * Top panel above, output-variables panel below, separated by a 2-pixel vertical gap; the output
   * panel may be hidden by the constructor.
   */
  protected JComponent createNorthPanel() {
    JPanel northPanel = new JPanel(new BorderLayout(0, 2));
    northPanel.add(myTopPanel, BorderLayout.NORTH);
    northPanel.add(myOutputVariablesPanel, BorderLayout.SOUTH);
    return northPanel;
  }

  /**
   * The parameter table fills the center; transformation options, signature preview and duplicates
   * are stacked vertically beneath it with a 5-pixel top margin.
   */
  protected JComponent createCenterPanel() {
    JPanel panel = new JPanel(new BorderLayout());
    panel.add(createParametersPanel(), BorderLayout.CENTER);

    JPanel bottom = new JPanel();
    bottom.setLayout(new BoxLayout(bottom, BoxLayout.Y_AXIS));
    bottom.add(myTransformationOptionsPanel);
    bottom.add(mySignaturePreviewPanel);
    bottom.add(myDuplicatesPanel);
    panel.add(bottom, BorderLayout.SOUTH);
    panel.setBorder(JBUI.Borders.emptyTop(5));
    return panel;
  }

  /**
   * The decorator's add and remove actions are disabled, because rows come only from the
   * fragment's variables.
   */
  private JPanel createParametersPanel() {
    myParametersTable.setFont(defaultTableFont);
    myParametersTable.setShowGrid(false);
    ToolbarDecorator decorator = ToolbarDecorator.createDecorator(myParametersTable);
    decorator.disableAddAction();
    decorator.disableRemoveAction();
    return decorator.createPanel();
  }

  private void initSignaturePanel() {
    // Fixes the preview's preferred and minimum height at 130 pixels so multi-line signatures stay
    // visible.
    final Dimension preferredSize = new Dimension(-1, 130);
    mySignaturePreviewPanel.setPreferredSize(preferredSize);
    mySignaturePreviewPanel.setMinimumSize(preferredSize);
    mySignatureComponent = PhpCodeComponentsFactory.createPhpMethodSignaturePreview(myProject);
    mySignaturePreviewPanel.add(mySignatureComponent);
  }

  public JComponent getPreferredFocusedComponent() {
    return myNameSuggestionField.getFocusableComponent();
  }

  @Override
  protected String getHelpId() {
    return HELP_ID;
  }

  /**
   * Sets the given output mode on each parameter; the caller passes only parameters enabled in
   * that mode.
   */
  private void updateParameters(@NotNull List<PhpExtractMethodParameterInfo> parameters, boolean isReturnByRef) {
    for (PhpExtractMethodParameterInfo parameter : parameters) {
      parameter.setIsReturnByRefMode(myProject, isReturnByRef);
    }
  }

  /**
   * Skips the update until initSignaturePanel has created the component; otherwise it regenerates
   * the whole preview text from this dialog's current settings.
   */
  private void updateSignaturePreview() {
    if (mySignatureComponent != null) {
      mySignatureComponent.setSignature(PhpFunctionCodeGenerator.PREVIEW.generate(this));
    }
  }

  protected String getDimensionServiceKey() {
    return myDimensionServiceKey;
  }


  /**
   * Returning false makes doValidate run right away rather than being delayed.
   */
  protected boolean postponeValidation() {
    return false;
  }

  /**
   * Checks the name format first, then name conflicts, then the parameter rows; the first problem
   * found is returned with the component to highlight.
   */
  protected ValidationInfo doValidate() {
    final String nameValidation = getNameValidation();
    if (nameValidation != null) return new ValidationInfo(nameValidation, myNameSuggestionField.getFocusableComponent());

    // Conflicts are checked unless the name field is focused and still empty, so no conflict
    // message appears while the user has cleared the field to type a new name.
    if (!myNameSuggestionField.getFocusableComponent().hasFocus() || StringUtil.isNotEmpty(getName())) {
      final String nameConflicts = myNameConflictDetector.findConflicts(getName());
      if (nameConflicts != null) return new ValidationInfo(nameConflicts, myNameSuggestionField.getFocusableComponent());
    }

    return PhpParameterValidator.validate(myProject, myParametersTableModel.getItems());
  }

  @Override
  @NotNull
  protected Action getOKAction() {
    Action refactorAction = getRefactorAction();
    return refactorAction;
  }

  /**
   * Unlike doValidate this validates and commits parameter rows, resolving them against the
   * namespace of the fragment's first statement; returns the error message or null.
   */
  @NlsContexts.DialogMessage
  private String validateAndCommitData() {
    String nameValidation = getNameValidation();
    if (nameValidation != null) return nameValidation;

    ValidationInfo info =
      PhpParameterValidator.validateAndCommit(myProject, myParametersTableModel.getItems(), PhpNamedElementImpl.getNamespace(myFragment.getStartStatement()));
    return info == null ? null : info.message;
  }

  @Nullable
  @NlsContexts.DialogMessage
  private String getNameValidation() {
    final String newName = getName();

    if (!PhpNameUtil.isValidFunctionName(newName)) {
      return PhpBundle.message("validation.invalid.identifier", newName);
    }
    return null;
  }

  /**
   * Stops any cell edit first so text still being typed reaches the model before validation and
   * commit.
   */
  protected void doAction() {
    if (myParametersTable != null) {
      TableUtil.stopEditing(myParametersTable);
    }

    final PhpRefactoringSettings settings = PhpRefactoringSettings.getInstance();
    // The PhpDoc choice is saved before validation, so it is remembered even when validation fails
    // and the dialog stays open.
    settings.EXTRACT_METHOD_GENERATE_PHPDOC = myGeneratePhpDoc.isSelected();

    final String message = validateAndCommitData();
    if (StringUtil.isNotEmpty(message)) {
      CommonRefactoringUtil.showErrorMessage(getTitle(), message, getHelpId(), myProject);
    }
    else {
      // Only a selected visibility becomes the new default; with no radio button selected the
      // saved default is left as it was.
      PhpModifier.Access visibility = getVisibility();
      if (visibility != null) {
        settings.EXTRACT_METHOD_DEFAULT_VISIBILITY = visibility;
      }
      close(OK_EXIT_CODE);
    }
  }

  protected boolean hasPreviewButton() {
    return false;
  }

  @Override
  @NotNull
  public String getName() {
    // Surrounding whitespace is dropped, so "  foo " is validated and generated as "foo".
    String s = myNameSuggestionField.getEnteredName().trim();
    return s;
  }

  @Override
  @NotNull
  public List<PhpExtractMethodParameterInfo> getParameters() {
    // Returns the model's current items, which leave out rows hidden by the output mode.
    List items = ((ListTableModel)myParametersTable.getModel()).getItems();
    return items;
  }

  private List<PhpExtractMethodParameterInfo> getParametersByReturnType(boolean isReturnByRef) {
    return filterParametersByReturnType(myParameters, isReturnByRef);
  }

  /**
   * Keeps the input order and returns a new list; for [a, b, c] where only b is disabled in the
   * given mode, the result is [a, c].
   */
  protected static List<PhpExtractMethodParameterInfo> filterParametersByReturnType(List<? extends PhpExtractMethodParameterInfo> parameters,
                                                                                   boolean isReturnByRef) {
    List<PhpExtractMethodParameterInfo> parameterForReturnType = new ArrayList<>(parameters.size());
    for (final PhpExtractMethodParameterInfo parameter : parameters) {
      if (parameter.isEnabled(isReturnByRef)) {
        parameterForReturnType.add(parameter);
      }
    }
    return parameterForReturnType;
  }

  @Override
  @Nullable
  public PhpModifier.Access getVisibility() {
    if (myPublicRadioButton.isSelected()) {
      return PhpModifier.Access.PUBLIC;
    }
    if (myProtectedRadioButton.isSelected()) {
      return PhpModifier.Access.PROTECTED;
    }
    if (myPrivateRadioButton.isSelected()) {
      return PhpModifier.Access.PRIVATE;
    }
    return null;
  }

  @Override
  public boolean isDeclareStatic() {
    return myDeclareStaticCheckBox.isSelected();
  }

  @Override
  public boolean useTrailingCommaInParametersList() {
    return false;
  }

  @NotNull
  @Override
  public String getFunctionBody() {
    String s = myFragment.generateCodeText();
    return s;
  }

  /**
   * By-reference output yields void; an expression fragment uses the expression's type; otherwise
   * one typed output gives that variable's type, two or more give array, and no outputs give void.
   */
  @NotNull
  private PhpType getPreviewReturnType() {
    if (isPassOutputByReference()) {
      PhpType type = PhpType.VOID;
      return type;
    }
    else {
      if (myFragment instanceof PhpExtractMethodExpressionCodeFragment) {
        PhpType type = (((PhpExtractMethodExpressionCodeFragment)myFragment).getExpression()).getType();
        return type;
      }
      Set<PhpPsiElement> variables = getOutputVariables();
      // A single output that is not a PhpTypedElement falls through to void.
      if (variables.size() == 1) {
        PhpPsiElement next = variables.iterator().next();
        if (next instanceof PhpTypedElement) {
          PhpType type = ((PhpTypedElement)next).getType();
          return type;
        }
      }
      if (variables.size() > 1) {
        PhpType type = PhpType.ARRAY;
        return type;
      }
    }
    PhpType type = PhpType.VOID;
    return type;
  }

  @NotNull
  @Override
  public String getReturnType() {
    // The presentation also takes the enclosing function when the scope holder is one, else null;
    // a null presentation becomes an empty string.
    PhpType type = getPreviewReturnType();
    Function function = ObjectUtils.tryCast(myFragment.getScopeHolder(), Function.class);
    String s = StringUtil.notNullize(PhpExtractMethodHandler.getReturnTypePresentation(myProject, type, function));
    return s;
  }

  @Override
  public boolean isPassOutputByReference() {
    return myOutputByParametersRadioButton.isSelected();
  }

  @Override
  public boolean isReplaceBreakContinueWithReturn() {
    return myReplaceBreakContinueWithReturnCheckBox.isSelected();
  }

  @Override
  public boolean generatePhpDoc() {
    return myGeneratePhpDoc.isSelected();
  }

  @NotNull
  @Override
  public Set<PhpPsiElement> getOutputVariables() {
    Set myOutputVariables = this.myOutputVariables;
    return myOutputVariables;
  }

  @NotNull
  @Override
  public Set<PhpPsiElement> getInputVariables() {
    Set myInputVariables = this.myInputVariables;
    return myInputVariables;
  }

  /**
   * Keeps every parameter but shows only those enabled in the current output mode; hidden rows are
   * remembered by their index in the full list.
   */
  private static class ParametersTableModel extends ListTableModel<PhpExtractMethodParameterInfo> {
    /**
     * Maps a full-list row index to a parameter hidden in by-value mode; it is emptied again when
     * by-reference mode restores the rows.
     */
    private final Map<Integer, PhpExtractMethodParameterInfo> rowNumToParameter = new THashMap<>();
    /**
     * Size of the full list given to init, used to rebuild every row when hidden rows come back.
     */
    private int rowCount;
    private boolean myReturnByRefMode = true;

    ParametersTableModel() {
      super(new ColumnInfo[]{new ParameterColumnInfo()});
      rowCount = 0;
    }

    /**
     * Starts from the full list with the flag set to by-reference, then switches to by-value, so
     * the switch really runs and hides rows that mode does not allow.
     */
    public void init(@NotNull List<PhpExtractMethodParameterInfo> parameterInfos) {
      rowCount = parameterInfos.size();
      rowNumToParameter.clear();
      myReturnByRefMode = true;
      setItems(parameterInfos);
      setReturnByRefMode(false);
    }

    // Hides parameters not applicable to the mode, remembering their rows so they can be restored
    public void setReturnByRefMode(boolean returnByRefMode) {
      // Does nothing when the mode is unchanged, so the map of hidden rows is never filled twice.
      if (returnByRefMode != myReturnByRefMode) {
        final List<PhpExtractMethodParameterInfo> currentItems = getItems();

        final List<PhpExtractMethodParameterInfo> resultItems = new ArrayList<>(10);

        if (returnByRefMode) {
          int addedFromCurrent = 0;

          // Walks the full row range and takes each row from the map if it was hidden, else from
          // the visible list in order; hidden {1: b} with visible [a, c] and rowCount 3 gives back
          // [a, b, c].
          for (int i = 0; i < rowCount; i += 1) {
            if (rowNumToParameter.containsKey(i)) {
              resultItems.add(rowNumToParameter.remove(i));
            }
            else {
              resultItems.add(currentItems.get(addedFromCurrent));
              addedFromCurrent++;
            }
          }
          setItems(resultItems);
        }
        else {
          // Indexes here equal full-list rows because this branch only runs after by-reference
          // mode, when every row is shown; [a, b, c] with b disabled gives visible [a, c] and
          // stores {1: b}.
          for (int i = 0; i < currentItems.size(); i += 1) {
            PhpExtractMethodParameterInfo item = currentItems.get(i);
            if (item.isEnabled(returnByRefMode)) {
              resultItems.add(item);
            }
            else {
              rowNumToParameter.put(i, item);
            }
          }
        }
        setItems(resultItems);


        myReturnByRefMode = returnByRefMode;
        fireTableDataChanged();
      }
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
      super.setValueAt(aValue, rowIndex, columnIndex);
      // Fires a full data change after each cell edit, so table listeners such as the signature
      // preview refresh.
      fireTableDataChanged();
    }
  }

  /**
   * The table's only column: it shows each parameter's preview text and writes edited text back
   * through setParameterText.
   */
  private static final class ParameterColumnInfo extends ColumnInfo<PhpExtractMethodParameterInfo, String> {

    private ParameterColumnInfo() {
      super(PhpBundle.message("extract.method.parameter.name.column.title"));
    }

    @Override
    public String valueOf(PhpExtractMethodParameterInfo parameterInfo) {
      return parameterInfo.getParameterPreviewText();
    }

    @Override
    public boolean isCellEditable(PhpExtractMethodParameterInfo info) {
      return true;
    }

    @Override
    public void setValue(PhpExtractMethodParameterInfo info, String value) {
      info.setParameterText(value);
    }
  }

  @Override
  public void show() {
    // Statistics are collected after super.show() returns, when isOK and the final control states
    // are read.
    super.show();
    collectStatistics();
  }

  /**
   * Logs one dialog-closed event; options are recorded only when their control was shown, so
   * hidden panels add no entries.
   */
  private void collectStatistics() {
    List<EventPair<?>> data = new ArrayList<>();
    boolean isExtractFunction = myDefaultVisibility == null;
    data.add(PhpExtractMethodDialogOptionsLogger.IS_EXTRACT_FUNCTION.with(isExtractFunction));
    // RENAMED is true when the final name matches none of the suggested names.
    data.add(PhpExtractMethodDialogOptionsLogger.RENAMED.with(!ArrayUtil.contains(getName(), myNameSuggestions)));
    if (myDeclareStaticCheckBox.isVisible() && myDeclareStaticCheckBox.isEnabled()) {
      data.add(PhpExtractMethodDialogOptionsLogger.MAKE_STATIC.with(myDeclareStaticCheckBox.isSelected()));
    }
    data.add(PhpExtractMethodDialogOptionsLogger.GENERATE_DOC.with(myGeneratePhpDoc.isSelected()));
    if (myOutputVariablesPanel.isVisible()) {
      data.add(PhpExtractMethodDialogOptionsLogger.OUTPUT_BY_PARAMETER_REF.with(myOutputByParametersRadioButton.isSelected()));
    }
    if (myFoldParametersCheckBox.isVisible()) {
      data.add(PhpExtractMethodDialogOptionsLogger.FOLD_PARAMETERS.with(myFoldParametersCheckBox.isSelected()));
    }
    if (myDuplicatesCheckBox.isVisible()) {
      data.add(PhpExtractMethodDialogOptionsLogger.REPLACE_DUPLICATES.with(myDuplicatesCheckBox.isSelected()));
    }

    if (myTransformationOptionsPanel.isVisible()) {
      data.add(PhpExtractMethodDialogOptionsLogger.REPLACE_BREAK_CONTINUE.with(myReplaceBreakContinueWithReturnCheckBox.isSelected()));
    }
    if (!isExtractFunction) {
      data.add(PhpExtractMethodDialogOptionsLogger.VISIBILITY_CHANGED.with(myDefaultVisibility != getVisibility()));
    }

    List<PhpExtractMethodParameterInfo> newParams = getParameters();
    // Edit flags are reported only when the dialog had parameters, and each is true if any current
    // row reports that change.
    if (!myParameters.isEmpty()) {
      boolean renamed = ContainerUtil.exists(newParams, PhpExtractMethodParameterInfo::nameWasChanged);
      boolean initializerChanged = ContainerUtil.exists(newParams, PhpExtractMethodParameterInfo::initializerWasChanged);
      boolean typeChanged = ContainerUtil.exists(newParams, PhpExtractMethodParameterInfo::typeWasChanged);
      data.add(PhpExtractMethodDialogOptionsLogger.PARAMS_RENAMED.with(renamed));
      data.add(PhpExtractMethodDialogOptionsLogger.PARAMS_INITIALIZER_CHANGED.with(initializerChanged));
      data.add(PhpExtractMethodDialogOptionsLogger.PARAMS_TYPE_CHANGED.with(typeChanged));
    }
    // Pairs current rows with the original list by position; any pair with different names sets
    // reordered, so [a, b] shown as [b, a] reports true.
    if (myParameters.size() > 1) {
      boolean reordered = false;
      for (final Pair<PhpExtractMethodParameterInfo, PhpExtractMethodParameterInfo> newToOld : ContainerUtil.zip(newParams, myParameters)) {
        if (!newToOld.first.getName().equals(newToOld.second.getName())) {
          reordered = true;
          break;
        }
      }
      data.add(PhpExtractMethodDialogOptionsLogger.PARAMS_REORDERED.with(reordered));
    }
    data.add(PhpExtractMethodDialogOptionsLogger.REFACTORING_APPLIED.with(isOK()));
    PhpExtractMethodDialogOptionsLogger.DIALOG_CLOSED.log(myProject, data);
  }

  /**
   * Turns the fragment's variables into parameter rows: inputs first, deduplicated by name, then
   * outputs that are not also inputs, then folding and filtering by the folder.
   */
  @NotNull
  public static List<PhpExtractMethodParameterInfo> getParameterItems(@NotNull PhpExtractMethodCodeFragment fragment,
                                                                      @NotNull Set<PhpPsiElement> inputVariables,
                                                                      @NotNull Set<PhpPsiElement> outputVariables,
                                                                      @NotNull PhpParametersFolder parameterFolder) {
    Set<String> outputVariablesNames = ContainerUtil.map2Set(outputVariables, item -> item.getName());
    List<PhpExtractMethodParameterInfo> parameterInfos = new ArrayList<>();
    Set<CharSequence> addedVariables = new THashSet<>();
    PhpScopeHolder scopeHolder = fragment.getScopeHolder();
    for (PhpPsiElement inputVariable : inputVariables) {
      String name = StringUtil.notNullize(inputVariable.getName());
      if (addedVariables.add(name)) {
        // An input that is also an output, such as $b with inputs {$a, $b} and outputs {$b, $c},
        // becomes RETURN_BY_REF_OR_VALUE; $a becomes NOT_FOR_RETURN.
        PhpExtractMethodParameterInfo.ParameterType parameterType = (outputVariablesNames.contains(name) ?
                                                                     PhpExtractMethodParameterInfo.ParameterType.RETURN_BY_REF_OR_VALUE :
                                                                     PhpExtractMethodParameterInfo.ParameterType.NOT_FOR_RETURN);
        Project project = inputVariable.getProject();
        // The type hint is built from the variable's type resolved to global names, and union
        // types are used only when the project's PHP level supports them.
        final String typeHint = PhpAddMethodDeclarationQuickFix
          .createTypeHint(project, new PhpType().add(inputVariable).global(project), scopeHolder, false,
                          PhpLanguageFeature.UNION_TYPES.isSupported(project));
        parameterInfos.add(new PhpExtractMethodParameterInfo(parameterType, typeHint, name, false, inputVariable));
      }
    }

    for (PhpPsiElement outputVariable : outputVariables) {
      final String name = StringUtil.notNullize(outputVariable.getName());
      // Outputs not read as inputs, such as $c above, become RETURN_BY_REF rows with an empty type
      // hint and no source element.
      if (!addedVariables.contains(name)) {
        parameterInfos.add(new PhpExtractMethodParameterInfo(PhpExtractMethodParameterInfo.ParameterType.RETURN_BY_REF, "", name, true,
                                                             null));
      }
    }
    // Folding can change parameterInfos in place before filtering, and each row the folder reports
    // as deletable is then dropped from the result.
    parameterFolder.foldParametersIfNeeded(fragment, inputVariables, parameterInfos);
    List result = ContainerUtil.filter(parameterInfos, info -> !parameterFolder
      .isParameterSafeToDelete(fragment, info));

    return result;
  }
}
