/*
 * Reports PHP function, closure and method parameters whose incoming value is never used, or is
 * only overwritten, and offers quick fixes that remove them. The visitor from buildVisitor first
 * filters declarations by the option flags. It then asks getUnusedParameters for a map from
 * parameter index to a ParameterNotUsedReason; that method first scans the control flow for calls
 * that make every parameter count as accessed. For methods, indexes that an overriding method uses
 * are pruned through an index lookup, and each remaining index is reported on the parameter's
 * name. The public option fields are shared by the inspection and OptionsPanel, whose check boxes
 * write straight into them.
 */
package com.jetbrains.php.lang.inspections;

import com.intellij.DynamicBundle;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpClassHierarchyUtils;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.codeInsight.PhpScopeHolder;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessVariableInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpCallInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpInstruction;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.inspections.quickfix.PhpRemoveParametersQuickFix;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpUnusedMethodParametersIndex;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import gnu.trove.THashSet;
import gnu.trove.TIntHashSet;
import gnu.trove.TIntObjectHashMap;

import java.awt.Insets;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.IntStream;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpUnusedParameterInspection extends PhpInspection {
  /**
   * Shared fix for removing one parameter; reportProblem offers it except for private methods
   * during on-the-fly checks.
   */
  static public final @NotNull
  PhpRemoveParametersQuickFix REMOVE_PARAMETER = new PhpRemoveParametersQuickFix();
  /**
   * Returned when every parameter counts as accessed, so callers see an empty map and report
   * nothing; it is shared by every such call, so entries put into it would show up in later
   * results.
   */
  private static final TIntObjectHashMap<ParameterNotUsedReason> EMPTY_MAP = new TIntObjectHashMap<>();

  /**
   * Offered instead of REMOVE_PARAMETER for private methods, and only when the holder runs on the
   * fly.
   */
  private static final LocalQuickFix REMOVE_PARAMETER_WITH_PROPAGATION = new PhpRemoveParameterWithPropagationQuickFix();
  /**
   * Kept per instance rather than static because its applyFix calls this inspection's
   * getUnusedParameters, which reads this instance's count-access option.
   */
  private final PhpRemoveAllUnusedParametersQuickFix REMOVE_ALL_UNUSED_PARAMETERS = new PhpRemoveAllUnusedParametersQuickFix();

  /**
   * PHP function names checked by collectIndirectAccess: func_get_args, and func_num_args when the
   * option is on, mark all parameters as accessed; func_get_arg marks a single index.
   */
  private static final String ALL_PARAMETER_ACCESS_FUNCTION = "func_get_args";
  private static final String PARAMETER_ACCESS_FUNCTION = "func_get_arg";
  private static final String PARAMETER_COUNT_ACCESS_FUNCTION = "func_num_args";

  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpMethod(Method method) {
        // Methods outside a class, and interface methods, which have no body, are skipped.
        PhpClass containingClass = method.getContainingClass();
        if (containingClass == null || containingClass.isInterface()) return;

        // Abstract classes are skipped as a whole only when the option is set; abstract methods
        // are skipped further down regardless of it.
        if (isDontReportAbstractClass() && containingClass.isAbstract()) return;


        CharSequence methodName = method.getNameCS();
        if (StringUtil.isEmpty(methodName)) return;
        // Magic methods are skipped, except names that isNewStyleConstructor accepts, so
        // __construct parameters are still checked.
        if (PhpLangUtil.isMagicMethod(methodName) && !PhpLangUtil.isNewStyleConstructor(methodName)) {
          return;
        }

        if (method.isAbstract()) return;

        final Parameter[] parameters = method.getParameters();
        if (parameters.length == 0) return;

        // Computed before the empty-body and hierarchy checks, so a method whose parameters are
        // all used returns here.
        final TIntObjectHashMap<ParameterNotUsedReason> unused = getUnusedParameters(parameters, method);
        if (unused.isEmpty()) return;

        // With the default option a method with an empty body is not reported, since every
        // parameter of such a body would be unused.
        if (isDontReportEmptyBody() && PhpCodeInsightUtil.isEmptyBody(method)) {
          return;
        }

        if (isDontReportOverride()) {
          // Any super method other than the method itself that is not a constructor marks this
          // method as an override, and returning false stops the walk at the first one.
          // Constructors don't count, so a constructor's parameters are still checked when a
          // parent declares one.
          final Ref<Boolean> isOverride = new Ref<>(false);
          PhpClassHierarchyUtils.processSuperMethods(method, (Method m, PhpClass phpClass, PhpClass phpClass2) -> {
            if (m != method && m.getMethodType(false) != Method.MethodType.CONSTRUCTOR) {
              isOverride.set(true);
              return false;
            }

            return true;
          });

          if (isOverride.get()) return;
        }

        // Prunes the map in place. The remove-all fix is counted after this, so it is offered only
        // when two or more indexes survive the pruning.
        removeUsedParametersInHierarchy(unused, method);
        PhpRemoveAllUnusedParametersQuickFix removeAllQuickFix = removeAllQuickFix(unused.keys().length);
        for (int i : unused.keys()) {
          reportProblem(holder, parameters[i], removeAllQuickFix, unused.get(i));
        }
      }

      @Override
      public void visitPhpFunction(Function function) {
        if (isDontReportAnonymous() && function.isClosure()) {
          return;
        }

        final Parameter[] parameters = function.getParameters();
        if (parameters.length == 0) return;

        final TIntObjectHashMap<ParameterNotUsedReason> unused = getUnusedParameters(parameters, function);
        if (unused.isEmpty()) return;

        if (isDontReportEmptyBody() && PhpCodeInsightUtil.isEmptyBody(function)) {
          return;
        }

        // Closures report only parameters after the last used one, because removing an earlier one
        // would shift the positions of later arguments. Example: ($a, $b, $c) with only $b used
        // gives last used index 1, so only $c at index 2 is reported. For named functions, -1 lets
        // every index through.
        int minIndexToReport = function.isClosure() ? getLastUsedParameterIndex(parameters, unused) : -1;
        PhpRemoveAllUnusedParametersQuickFix removeAllQuickFix = removeAllQuickFix(unused.keys().length);
        for (int i : unused.keys()) {
          if (i > minIndexToReport) {
            reportProblem(holder, parameters[i], removeAllQuickFix, unused.get(i));
          }
        }
      }

      @Nullable
      private PhpRemoveAllUnusedParametersQuickFix removeAllQuickFix(int unusedCasesSize) {
        return unusedCasesSize > 1 ? REMOVE_ALL_UNUSED_PARAMETERS : null;
      }
    };
  }

  /**
   * Highest index missing from the unused map, or -1 when every parameter is unused; e.g. four
   * parameters with unused {0, 3} give 2.
   */
  private int getLastUsedParameterIndex(Parameter[] parameters, TIntObjectHashMap<ParameterNotUsedReason> unused) {
    return IntStream.range(0, parameters.length).filter(i -> !unused.contains(i)).max().orElse(-1);
  }

  /**
   * Walks each overriding method. For each one, the stub index gives the indexes that method
   * leaves unused, and every index of its own parameters outside that set is removed from
   * unusedLocal. Returning false ends the walk once nothing is left. Example: local unused {0, 2}
   * and an override with three parameters and unused {2} removes 0 and 1, leaving {2}.
   */
  private static void removeUsedParametersInHierarchy(TIntObjectHashMap<ParameterNotUsedReason> unusedLocal,
                                                      Method method) {
    PhpClassHierarchyUtils.processOverridingMethods(method, new PhpClassHierarchyUtils.TypedHierarchyMemberProcessor<Method>() {
      @Override
      public boolean process(Method member, PhpClass subClass, PhpClass baseClass) {
        TIntHashSet unusedParameters = PhpUnusedMethodParametersIndex.getUnusedParameters(member.getProject(), member);

        for (int i = 0; i < member.getParameters().length; i++) {
          if (!unusedParameters.contains(i)) {
            unusedLocal.remove(i);
          }
        }

        return !unusedLocal.isEmpty();
      }
    });
  }

  private static void reportProblem(final @NotNull ProblemsHolder holder,
                                    final @NotNull Parameter parameter,
                                    final @Nullable LocalQuickFix quickFix,
                                    ParameterNotUsedReason unusedCase) {
    final PsiElement namePsi = parameter.getNameIdentifier();
    assert namePsi != null; // name == null handled by the caller

    // The message combines the parameter name with the reason text from getDescriptionByNumber.
    String description = PhpBundle.message("inspection.unused.parameter.problem", parameter.getName(), getDescriptionByNumber(unusedCase));

    // The enclosing Function decides which single-parameter fix is offered: propagation for
    // private methods on the fly, plain removal otherwise.
    Function function = (Function)PhpPsiUtil.getParentByCondition(parameter, Function.INSTANCEOF);
    LocalQuickFix removeParameterQuickFix =
      holder.isOnTheFly() && function instanceof Method && ((Method)function).getAccess().isPrivate() ? REMOVE_PARAMETER_WITH_PROPAGATION
                                                                                                     : REMOVE_PARAMETER;
    // A null quickFix means at most one unused index was found, so only the single-removal fix is
    // registered.
    if (quickFix == null) {
      holder.registerProblem(namePsi, description, ProblemHighlightType.LIKE_UNUSED_SYMBOL, removeParameterQuickFix);
    }
    else {
      holder.registerProblem(namePsi, description, ProblemHighlightType.LIKE_UNUSED_SYMBOL, removeParameterQuickFix, quickFix);
    }
  }

  /**
   * Instance entry point that supplies the count-access option; the visitor and the remove-all fix
   * both go through it.
   */
  public TIntObjectHashMap<ParameterNotUsedReason> getUnusedParameters(Parameter @NotNull [] parameters, @NotNull final PhpScopeHolder scopeHolder) {
    return getUnusedParameters(parameters, scopeHolder, isDontReportParametersCountAccess());
  }

  /**
   * Why a parameter is reported. The REFERENCE values are used for by-reference parameters, and
   * each value has its own message in getDescriptionByNumber.
   */
  public enum ParameterNotUsedReason {
    NOT_USED,
    OVERWRITTEN_IMMEDIATELY,
    REFERENCE_NOT_USED,
    REFERENCE_OVERWRITTEN_IMMEDIATELY
  }

  /**
   * Returns a map from parameter index to reason. It is empty when collectIndirectAccess finds an
   * access to all parameters. Indexes read through func_get_arg with a literal number are skipped,
   * and so are parameters with an empty name.
   */
  public static @NotNull TIntObjectHashMap<ParameterNotUsedReason> getUnusedParameters(Parameter @NotNull [] parameters, @NotNull final PhpScopeHolder scopeHolder, boolean dontReportParametersCountAccess) {
    // indirectly accessed parameters
    Set<Integer> indirectParameterAccess = new THashSet<>();
    // One access to all parameters means none can be unused, so the per-parameter checks are
    // skipped.
    if (collectIndirectAccess(scopeHolder, indirectParameterAccess, dontReportParametersCountAccess)) {
      return EMPTY_MAP;
    }

    TIntObjectHashMap<ParameterNotUsedReason> unusedIndexesDescriptions = new TIntObjectHashMap<>();
    final int parametersLength = parameters.length;
    for (int i = 0; i < parametersLength; i++) {
      if (indirectParameterAccess.contains(i)) {
        continue;
      }

      Parameter parameter = parameters[i];
      String parameterName = parameter.getName();
      // A parameter without a name can't be looked up by name in the control flow, so it is
      // skipped rather than reported.
      if (StringUtil.isEmpty(parameterName)) {
        continue;
      }

      // Accesses to the name found from the scope's entry point; an empty result is reported as
      // never used, with the reason chosen by whether the parameter is by reference.
      PhpAccessVariableInstruction[] followingAccesses = PhpControlFlowUtil.getFollowingVariableAccessInstructions(scopeHolder.getControlFlow().getEntryPoint(), parameterName, true);
      if (followingAccesses.length == 0) {
        if (parameter.isPassByRef()) {
          unusedIndexesDescriptions.put(i, ParameterNotUsedReason.REFERENCE_NOT_USED);
        }
        else {
          unusedIndexesDescriptions.put(i, ParameterNotUsedReason.NOT_USED);
        }
      }
      else {
        // A by-reference parameter is reported only if every access found is a reference write;
        // any other access sets followingAccesses to null as a flag, and the parameter is then not
        // reported.
        if (parameter.isPassByRef()) {
          for (PhpAccessVariableInstruction followingAccess : followingAccesses) {
            if (!followingAccess.getAccess().isWriteRef()) {
              followingAccesses = null;
              break;
            }
          }

          if (followingAccesses != null) {
            unusedIndexesDescriptions.put(i, ParameterNotUsedReason.REFERENCE_OVERWRITTEN_IMMEDIATELY);
          }
        }
        else {
          // A by-value parameter is reported only if every access is a write that does not read;
          // any read, any non-write, or a ReadOrReadRefAccess means the incoming value may be
          // used, and null flags that case.
          for (PhpAccessVariableInstruction followingAccess : followingAccesses) {
            PhpAccessInstruction.Access access = followingAccess.getAccess();
            if (!access.isWrite() || access instanceof PhpAccessInstruction.ReadOrReadRefAccess || access.isRead()) {
              followingAccesses = null;
              break;
            }
          }

          if (followingAccesses != null) {
            unusedIndexesDescriptions.put(i, ParameterNotUsedReason.OVERWRITTEN_IMMEDIATELY);
          }
        }
      }
    }

    return unusedIndexesDescriptions;
  }

  /**
   * Walks the instructions reachable from the entry point and returns true as soon as one call
   * gives access to all parameters. Otherwise each func_get_arg call with a literal number adds
   * that index to accessedParameters; a computed index such as func_get_arg($i) adds nothing. The
   * caller passes its count-access option as the flag, so when it is true func_num_args also
   * counts as access to all.
   */
  private static boolean collectIndirectAccess(final @NotNull PhpScopeHolder scopeHolder, final @NotNull Set<Integer> accessedParameters,
                                               boolean reportParametersCountAccess) {
    final Ref<Boolean> hasAccessToAllParameters = new Ref<>(false);

    PhpControlFlowUtil.processSuccessors(scopeHolder.getControlFlow().getEntryPoint(), false, new PhpInstructionProcessor() {
      @Override
      public boolean processInstruction(PhpInstruction instruction) {
        if (instruction instanceof PhpCallInstruction) {
          final FunctionReference functionReference = ((PhpCallInstruction)instruction).getFunctionReference();
          final CharSequence functionName = functionReference.getNameCS();

          if (PhpLangUtil.equalsFunctionNames(functionName, ALL_PARAMETER_ACCESS_FUNCTION) ||
              (reportParametersCountAccess &&
               PhpLangUtil.equalsFunctionNames(functionName, PARAMETER_COUNT_ACCESS_FUNCTION))) {
            hasAccessToAllParameters.set(true);
          }
          else if (PhpLangUtil.equalsFunctionNames(functionName, PARAMETER_ACCESS_FUNCTION)) {
            ParameterList parameterList = functionReference.getParameterList();
            if (parameterList != null) {
              // Only a literal numeric index marks a single parameter as accessed.
              PsiElement indexElement = PhpPsiUtil.getChildOfType(parameterList, PhpElementTypes.NUMBER);
              if (indexElement != null) {
                Integer index = PhpCodeInsightUtil.toInt(indexElement);
                if (index != null) {
                  accessedParameters.add(index);
                }
              }
            }
          }
        }

        // Returning false ends the successor walk once an all-parameters access has been seen.
        return !hasAccessToAllParameters.get();
      }
    });

    return hasAccessToAllParameters.get();
  }

  @NotNull
  private static String getDescriptionByNumber(ParameterNotUsedReason num) {
    switch (num) {
      case NOT_USED:
        return PhpBundle.message("inspection.unused.parameter.problem.case1");
      case OVERWRITTEN_IMMEDIATELY:
        return PhpBundle.message("inspection.unused.parameter.problem.case2");
      case REFERENCE_NOT_USED:
        return PhpBundle.message("inspection.unused.parameter.problem.case3");
      case REFERENCE_OVERWRITTEN_IMMEDIATELY:
        return PhpBundle.message("inspection.unused.parameter.problem.case4");
    }

    return null;
  }

  /**
   * Option fields, written directly by OptionsPanel and read through the getters below. By default
   * empty bodies and overrides are not reported, while abstract classes, closures and functions
   * calling func_num_args still are.
   */
  public boolean DONT_REPORT_EMPTY_BODY = true;
  public boolean DONT_REPORT_OVERRIDE = true;
  public boolean DONT_REPORT_ABSTRACT_CLASS = false;
  public boolean DONT_REPORT_ANONYMOUS = false;
  public boolean DONT_REPORT_PARAMETERS_COUNT_ACCESS = false;


  public boolean isDontReportEmptyBody() {
    return DONT_REPORT_EMPTY_BODY;
  }

  public boolean isDontReportAbstractClass() {
    return DONT_REPORT_ABSTRACT_CLASS;
  }

  public boolean isDontReportOverride() {
    return DONT_REPORT_OVERRIDE;
  }

  public boolean isDontReportAnonymous() {
    return DONT_REPORT_ANONYMOUS;
  }

  public boolean isDontReportParametersCountAccess() {
    return DONT_REPORT_PARAMETERS_COUNT_ACCESS;
  }

  @Override
  public JComponent createOptionsPanel() {
    return new OptionsPanel().getComponent();
  }

  /**
   * Removes every unused parameter of the function that encloses the problem element, whichever
   * parameter the fix was invoked on.
   */
  private class PhpRemoveAllUnusedParametersQuickFix extends PhpRemoveParametersQuickFix {
    @Override
    public @Nls @NotNull String getName() {
      return PhpBundle.message("php.remove.all.unused.parameters.quick.fix.text");
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      Function function = PsiTreeUtil.getParentOfType(descriptor.getPsiElement(), Function.class);

      if (function == null) {
        return;
      }

      Parameter[] parameters = function.getParameters();

      if (parameters.length == 0) {
        return;
      }

      // Recomputed from the current code when the fix runs, through the instance method, so the
      // current count-access option applies.
      TIntObjectHashMap<ParameterNotUsedReason> unused = PhpUnusedParameterInspection.this.getUnusedParameters(parameters, function);
      if (unused.isEmpty()) {
        return;
      }

      removeParameters(function, getParams(parameters, unused.keys()));
    }

    /**
     * Maps the unused indexes back to their Parameter elements for removeParameters.
     */
    private Set<Parameter> getParams(Parameter[] parameters, int[] keys) {
      HashSet<Parameter> result = new HashSet<>(keys.length);
      for (int key : keys) {
        result.add(parameters[key]);
      }
      return result;
    }
  }

  /**
   * Each check box mirrors one option field: it starts from the field's current value, and a model
   * change listener writes its state back at once, so there is no separate apply step.
   */
  public class OptionsPanel {
    private JPanel myOptionsPanel;

    private JCheckBox myDontReportEmptyBodyCheckBox;
    private JCheckBox myDontReportOverrideCheckBox;
    private JCheckBox myDontReportAbstractCheckBox;
    private JCheckBox myDontReportAnonymousCheckBox;
    private JCheckBox myDontReportParametersCountAccess;

    public OptionsPanel() {
      // Must run first, because it creates the check boxes that the lines below use.
      $$$setupUI$$$();
      myDontReportEmptyBodyCheckBox.setSelected(DONT_REPORT_EMPTY_BODY);
      myDontReportEmptyBodyCheckBox.getModel().addChangeListener(new ChangeListener() {
        @Override
        public void stateChanged(ChangeEvent e) {
          DONT_REPORT_EMPTY_BODY = myDontReportEmptyBodyCheckBox.isSelected();
        }
      });

      myDontReportOverrideCheckBox.setSelected(DONT_REPORT_OVERRIDE);
      myDontReportOverrideCheckBox.getModel().addChangeListener(new ChangeListener() {
        @Override
        public void stateChanged(ChangeEvent e) {
          DONT_REPORT_OVERRIDE = myDontReportOverrideCheckBox.isSelected();
        }
      });

      myDontReportAbstractCheckBox.setSelected(DONT_REPORT_ABSTRACT_CLASS);
      myDontReportAbstractCheckBox.getModel().addChangeListener(new ChangeListener() {
        @Override
        public void stateChanged(ChangeEvent e) {
          DONT_REPORT_ABSTRACT_CLASS = myDontReportAbstractCheckBox.isSelected();
        }
      });

      myDontReportAnonymousCheckBox.setSelected(DONT_REPORT_ANONYMOUS);
      myDontReportAnonymousCheckBox.getModel().addChangeListener(new ChangeListener() {
        @Override
        public void stateChanged(ChangeEvent e) {
          DONT_REPORT_ANONYMOUS = myDontReportAnonymousCheckBox.isSelected();
        }
      });

      myDontReportParametersCountAccess.setSelected(DONT_REPORT_PARAMETERS_COUNT_ACCESS);
      myDontReportParametersCountAccess.getModel().addChangeListener(new ChangeListener() {
        @Override
        public void stateChanged(ChangeEvent e) {
          DONT_REPORT_PARAMETERS_COUNT_ACCESS = myDontReportParametersCountAccess.isSelected();
        }
      });
    }

    public JPanel getComponent() {
      return myOptionsPanel;
    }

    // Builds the panel layout with one check box per option
    private void $$$setupUI$$$() {
      JPanel panel = new JPanel();
      myOptionsPanel = panel;
      // Six rows in one column: rows 0 to 4 hold the check boxes and row 5 holds a Spacer beneath
      // them.
      panel.setLayout(new GridLayoutManager(6, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));

      JCheckBox emptyBodyBox = new JCheckBox();
      myDontReportEmptyBodyCheckBox = emptyBodyBox;
      // Labels are looked up in PhpBundle by key and go through $$$loadButtonText$$$ so that '&'
      // markers become mnemonics.
      $$$loadButtonText$$$(emptyBodyBox, DynamicBundle.getBundle("messages/PhpBundle", OptionsPanel.class)
        .getString("inspection.unused.parameter.option.description.empty.body"));
      panel.add(emptyBodyBox, new GridConstraints(0, 0, 1, 1, 8, 0, 3, 0, null, null, null));

      panel.add(new Spacer(), new GridConstraints(5, 0, 1, 1, 0, 2, 1, 6, null, null, null));

      JCheckBox overrideBox = new JCheckBox();
      myDontReportOverrideCheckBox = overrideBox;
      $$$loadButtonText$$$(overrideBox, DynamicBundle.getBundle("messages/PhpBundle", OptionsPanel.class)
        .getString("inspection.unused.parameter.option.description.empty.override"));
      panel.add(overrideBox, new GridConstraints(1, 0, 1, 1, 8, 0, 3, 0, null, null, null));

      JCheckBox abstractBox = new JCheckBox();
      myDontReportAbstractCheckBox = abstractBox;
      // The constructor later replaces this with the value of DONT_REPORT_ABSTRACT_CLASS.
      abstractBox.setSelected(false);
      $$$loadButtonText$$$(abstractBox, DynamicBundle.getBundle("messages/PhpBundle", OptionsPanel.class)
        .getString("inspection.unused.parameter.option.description.empty.abstract"));
      panel.add(abstractBox, new GridConstraints(2, 0, 1, 1, 8, 0, 3, 0, null, null, null));

      JCheckBox anonymousBox = new JCheckBox();
      myDontReportAnonymousCheckBox = anonymousBox;
      anonymousBox.setSelected(false);
      $$$loadButtonText$$$(anonymousBox, DynamicBundle.getBundle("messages/PhpBundle", OptionsPanel.class)
        .getString("inspection.unused.parameter.option.description.empty.anonymous"));
      panel.add(anonymousBox, new GridConstraints(3, 0, 1, 1, 8, 0, 3, 0, null, null, null));

      JCheckBox parametersCountBox = new JCheckBox();
      myDontReportParametersCountAccess = parametersCountBox;
      $$$loadButtonText$$$(parametersCountBox, DynamicBundle.getBundle("messages/PhpBundle", OptionsPanel.class)
        .getString("inspection.unused.parameter.option.description.parameter.count"));
      panel.add(parametersCountBox, new GridConstraints(4, 0, 1, 1, 8, 0, 3, 0, null, null, null));
    }

    /**
     * Returns the same panel as getComponent.
     */
    public JComponent $$$getRootComponent$$$() {
      return myOptionsPanel;
    }

    // Sets the button text, treating the first single '&' as the mnemonic marker
    private void $$$loadButtonText$$$(AbstractButton button, String text) {
      // Builds the displayed text without the marker characters; mnemonicIndex is a position in
      // that output text, not in the input.
      StringBuffer buffer = new StringBuffer();
      boolean hasMnemonic = false;
      char mnemonic = '\0';
      int mnemonicIndex = -1;
      for (int i = 0; i < text.length(); i++) {
        if (text.charAt(i) == '&') {
          // The character after '&' is examined as a possible mnemonic. A doubled '&&' keeps one
          // literal '&'. For example, "Do &not" shows "Do not" with 'n' at index 3. A trailing '&'
          // is dropped.
          i++;
          if (i == text.length()) {
            break;
          }
          if (!hasMnemonic && text.charAt(i) != '&') {
            hasMnemonic = true;
            mnemonic = text.charAt(i);
            mnemonicIndex = buffer.length();
          }
        }
        buffer.append(text.charAt(i));
      }
      button.setText(buffer.toString());
      // If no single '&' was found, the button's mnemonic is left unchanged.
      if (hasMnemonic) {
        button.setMnemonic(mnemonic);
        button.setDisplayedMnemonicIndex(mnemonicIndex);
      }
    }
  }
}
