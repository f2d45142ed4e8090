package com.jetbrains.php.lang.inspections.phpdoc;

import com.intellij.DynamicBundle;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.util.InspectionMessage;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.intellij.util.ObjectUtils;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.PhpLanguageFeature;
import com.jetbrains.php.lang.documentation.phpdoc.PhpDocUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.psi.elements.Constant;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.awt.FlowLayout;
import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpMissingDocCommentInspection extends PhpInspection {
  private static final LocalQuickFix[] GENERATE_FIX = {GeneratePhpDocQuickFix.INSTANCE};
  private static final LocalQuickFix[] GENERATE_FIX_ON_THE_FLY = {GeneratePhpDocQuickFix.ON_THE_FLY};
  private static final LocalQuickFix[] GENERATE_AND_COPY_FIXES =
    {GeneratePhpDocQuickFix.INSTANCE, PhpAddDocCommentFromBaseQuickFix.INSTANCE};
  private static final LocalQuickFix[] GENERATE_ON_THE_FLY_AND_COPY_FIXES =
    {GeneratePhpDocQuickFix.ON_THE_FLY, PhpAddDocCommentFromBaseQuickFix.INSTANCE};

  @Override
  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, final boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpConstant(Constant constant) {
        if (CHECK_CONSTANT) {
          checkElement(constant, getErrorBatchConstant(), holder, isOnTheFly);
        }
      }

      @Override
      public void visitPhpFunction(Function function) {
        if (CHECK_FUNCTION) {
          checkElement(function, getErrorBatchFunction(), holder, isOnTheFly);
        }
      }

      @Override
      public void visitPhpClass(PhpClass clazz) {
        if (CHECK_CLASS) {
          checkElement(clazz, getErrorBatchClass(), holder, isOnTheFly);
        }
      }

      @Override
      public void visitPhpMethod(Method method) {
        if (CHECK_METHOD) {
          checkElement(method, getErrorBatchMethod(), holder, isOnTheFly);
        }
      }

      @Override
      public void visitPhpField(Field field) {
        if (field.isConstant()) {
          if (CHECK_CLASS_CONSTANT) {
            checkElement(field, getErrorBatchClassConstant(), holder, isOnTheFly);
          }
        }
        else if (CHECK_FIELD) {
          if (PhpLanguageFeature.TYPED_PROPERTIES.isSupported(field.getProject()) && field.getTypeDeclaration() != null) {
            return;
          }

          checkElement(field, getErrorBatchField(), holder, isOnTheFly);
        }
      }
    };
  }

  private void checkElement(@NotNull PhpNamedElement namedElement,
                            @InspectionMessage
                            @NotNull String batchErrorMessage,
                            @NotNull final ProblemsHolder holder,
                            final boolean isOnTheFly) {
    if (namedElement instanceof Function && !isDocCommentNeededFor((Function)namedElement)) {
      return;
    }

    if (isFullyTypedFunction(namedElement)) {
      return;
    }

    final PhpDocComment comment = namedElement.getDocComment();
    if (comment == null || PhpDocUtil.hasOnlyNoInspectionTag(comment)) {
      final ASTNode nameNode = namedElement.getNameNode();
      if (nameNode != null) {
        final PhpDocComment docComment = PhpAddDocCommentFromBaseQuickFix.getBaseDocComment(namedElement);
        holder.registerProblem(nameNode.getPsi(),
                               isOnTheFly ? getErrorOnTheFly() : batchErrorMessage,
                               getFixes(docComment, isOnTheFly));
      }
    }
  }

  private static LocalQuickFix @NotNull [] getFixes(@Nullable PhpDocComment docComment, boolean onTheFly) {
    return onTheFly
           ? (docComment == null ? GENERATE_FIX_ON_THE_FLY : GENERATE_ON_THE_FLY_AND_COPY_FIXES)
           : (docComment == null ? GENERATE_FIX : GENERATE_AND_COPY_FIXES);
  }

  private boolean isDocCommentNeededFor(final Function function) {
    final Parameter[] params = function.getParameters();
    if (params.length > 0) {
      return true;
    }

    if (isConstructor(function)) {
      return false;
    }

    final PhpType retType = function.getGlobalType();
    if (!"void".equals(retType.toString()) && !retType.isEmpty()) {
      return true;
    }

    return false;
  }

  private static boolean isConstructor(@NotNull Function function) {
    return (function instanceof Method && ((Method)function).getMethodType(false) == Method.MethodType.CONSTRUCTOR);
  }

  private static boolean isFullyTypedFunction(@NotNull PhpNamedElement element) {
    Function function = ObjectUtils.tryCast(element, Function.class);
    if (function == null || !isConstructor(function) && !(PhpLanguageFeature.RETURN_TYPES.isSupported((function.getProject())) &&
                                                          function.getTypeDeclaration() != null)) {
      return false;
    }

    for (Parameter parameter : function.getParameters()) {
      if (parameter.getDeclaredType().isEmpty()) {
        return false;
      }
    }

    return true;
  }

  public boolean CHECK_CONSTANT = false;
  public boolean CHECK_FUNCTION = true;
  public boolean CHECK_CLASS = true;
  public boolean CHECK_METHOD = true;
  public boolean CHECK_FIELD = false;
  public boolean CHECK_CLASS_CONSTANT = false;

  public class OptionsPanel {
    private JPanel myOptionsPanel;
    private JCheckBox myFunctionCheckBox;
    private JCheckBox myClassCheckBox;
    private JCheckBox myMethodCheckBox;
    private JCheckBox myFieldCheckBox;
    private JCheckBox myConstantCheckBox;
    private JCheckBox myClassConstantCheckBox;

    public OptionsPanel() {
      myConstantCheckBox.setSelected(CHECK_CONSTANT);
      myConstantCheckBox.getModel().addChangeListener(new ChangeListener() {
        @Override
        public void stateChanged(ChangeEvent e) {
          CHECK_CONSTANT = myConstantCheckBox.isSelected();
        }
      });
      myFunctionCheckBox.setSelected(CHECK_FUNCTION);
      myFunctionCheckBox.getModel().addChangeListener(new ChangeListener() {
        @Override
        public void stateChanged(ChangeEvent e) {
          CHECK_FUNCTION = myFunctionCheckBox.isSelected();
        }
      });
      myClassCheckBox.setSelected(CHECK_CLASS);
      myClassCheckBox.getModel().addChangeListener(new ChangeListener() {
        @Override
        public void stateChanged(ChangeEvent e) {
          CHECK_CLASS = myClassCheckBox.isSelected();
        }
      });
      myMethodCheckBox.setSelected(CHECK_METHOD);
      myMethodCheckBox.getModel().addChangeListener(new ChangeListener() {
        @Override
        public void stateChanged(ChangeEvent e) {
          CHECK_METHOD = myMethodCheckBox.isSelected();
        }
      });
      myFieldCheckBox.setSelected(CHECK_FIELD);
      myFieldCheckBox.getModel().addChangeListener(new ChangeListener() {
        @Override
        public void stateChanged(ChangeEvent e) {
          CHECK_FIELD = myFieldCheckBox.isSelected();
        }
      });
      myClassConstantCheckBox.setSelected(CHECK_CLASS_CONSTANT);
      myClassConstantCheckBox.getModel().addChangeListener(new ChangeListener() {
        @Override
        public void stateChanged(ChangeEvent e) {
          CHECK_CLASS_CONSTANT = myClassConstantCheckBox.isSelected();
        }
      });
    }

    public JPanel getComponent() {
      return myOptionsPanel;
    }

    {
        // GUI initializer generated by IntelliJ IDEA GUI Designer
        // >>> IMPORTANT!! <<<
        // DO NOT EDIT OR ADD ANY CODE HERE!
        $$$setupUI$$$();
    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     * >>> IMPORTANT!! <<<
     * DO NOT edit this method OR call it in your code!
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        myOptionsPanel = new JPanel();
        myOptionsPanel.setLayout(new GridLayoutManager(2, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        final JPanel panel1 = new JPanel();
        panel1.setLayout(new GridLayoutManager(6, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        myOptionsPanel.add(panel1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        myConstantCheckBox = new JCheckBox();
        loadButtonText(myConstantCheckBox, DynamicBundle.getBundle("messages/PhpBundle", OptionsPanel.class).getString("inspection.missing.doc.comment.options.panel.constant"));
        panel1.add(myConstantCheckBox, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        myFieldCheckBox = new JCheckBox();
        loadButtonText(myFieldCheckBox, DynamicBundle.getBundle("messages/PhpBundle", OptionsPanel.class).getString("inspection.missing.doc.comment.options.panel.field"));
        panel1.add(myFieldCheckBox, new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        myClassConstantCheckBox = new JCheckBox();
        myClassConstantCheckBox.setSelected(false);
        loadButtonText(myClassConstantCheckBox, DynamicBundle.getBundle("messages/PhpBundle", OptionsPanel.class).getString("inspection.missing.doc.comment.options.panel.class.constant"));
        panel1.add(myClassConstantCheckBox, new GridConstraints(5, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        myClassCheckBox = new JCheckBox();
        loadButtonText(myClassCheckBox, DynamicBundle.getBundle("messages/PhpBundle", OptionsPanel.class).getString("inspection.missing.doc.comment.options.panel.class"));
        panel1.add(myClassCheckBox, new GridConstraints(2, 0, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JPanel panel2 = new JPanel();
        panel2.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 5));
        panel1.add(panel2, new GridConstraints(3, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        myMethodCheckBox = new JCheckBox();
        loadButtonText(myMethodCheckBox, DynamicBundle.getBundle("messages/PhpBundle", OptionsPanel.class).getString("inspection.missing.doc.comment.options.panel.method"));
        panel2.add(myMethodCheckBox);
        final JPanel panel3 = new JPanel();
        panel3.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 5));
        panel1.add(panel3, new GridConstraints(1, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        myFunctionCheckBox = new JCheckBox();
        loadButtonText(myFunctionCheckBox, DynamicBundle.getBundle("messages/PhpBundle", OptionsPanel.class).getString("inspection.missing.doc.comment.options.panel.function"));
        panel3.add(myFunctionCheckBox);
        final Spacer spacer1 = new Spacer();
        myOptionsPanel.add(spacer1, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, 1, null, null, null));
        final Spacer spacer2 = new Spacer();
        myOptionsPanel.add(spacer2, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() { return myOptionsPanel; }

    /**
     * @noinspection ALL
     */
    private void loadButtonText(final AbstractButton button, final String text) {
      StringBuffer trimmedText = new StringBuffer();
      int i = 0;
      boolean wasMnemonic = false;
      char mnemonic = 0;
      int mnemonicIndex = -1;
      while (i < text.length()) {
        if (text.charAt(i) == '&') {
          i++;
          if (i == text.length()) break;
          if (!wasMnemonic && text.charAt(i) != '&') {
            wasMnemonic = true;
            mnemonic = text.charAt(i);
            mnemonicIndex = trimmedText.length();
          }
        }
        trimmedText.append(text.charAt(i));
        i++;
      }
      button.setText(trimmedText.toString());
      if (wasMnemonic) {
        button.setMnemonic(mnemonic);
        button.setDisplayedMnemonicIndex(mnemonicIndex);
      }
    }
  }

  /**
   * @noinspection ALL
   */
  @Override
  public JComponent createOptionsPanel() {
    return new OptionsPanel().getComponent();
  }

  @InspectionMessage
  private static String getErrorOnTheFly() {
    return PhpBundle.message("inspection.missing.doc.comment.problem");
  }
  @InspectionMessage
  private static String getErrorBatchConstant() {
    return PhpBundle.message("inspection.missing.doc.comment.problem.batch","constant");
  }
  @InspectionMessage
  private static String getErrorBatchFunction() {
    return PhpBundle.message("inspection.missing.doc.comment.problem.batch","function");
  }
  @InspectionMessage
  private static String getErrorBatchClass() {
    return PhpBundle.message("inspection.missing.doc.comment.problem.batch","class");
  }
  @InspectionMessage
  private static String getErrorBatchMethod() {
    return PhpBundle.message("inspection.missing.doc.comment.problem.batch","method");
  }
  @InspectionMessage
  private static String getErrorBatchField() {
    return PhpBundle.message("inspection.missing.doc.comment.problem.batch","field");
  }
  @InspectionMessage
  private static String getErrorBatchClassConstant() {
    return PhpBundle.message("inspection.missing.doc.comment.problem.batch","class constant");
  }
}
