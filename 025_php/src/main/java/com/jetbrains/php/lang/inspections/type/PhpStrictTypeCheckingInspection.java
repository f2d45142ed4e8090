/*
 * Reports PHP arguments, return values and property assignments whose inferred type does not fit a
 * declared type that includes a scalar type. This only happens when the file declares strict types
 * or the option flag is set. buildVisitor returns a visitor whose handlers for returns, arrow
 * functions, calls, new expressions, attributes and assignments all end in the static checks
 * isTypeCompatible, canAcceptInner and canAccept, built on allScalar, allNonScalar and hasBoolean.
 * Each call is resolved to every candidate function, and each candidate is wrapped in a
 * FunctionParametersHolder that maps argument positions to parameters. The OptionsPanel checkbox
 * writes the public flag that buildVisitor reads, so a change affects only visitors built after
 * it.
 */
package com.jetbrains.php.lang.inspections.type;

import com.intellij.DynamicBundle;
import com.intellij.codeInspection.InspectionManager;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Conditions;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.ResolveResult;
import com.intellij.ui.components.JBCheckBox;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocProperty;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.inspections.quickfix.type.PhpChangeParameterTypeQuickFix;
import com.jetbrains.php.lang.inspections.quickfix.type.PhpChangeReturnTypeQuickFix;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.NewExpression;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.ParameterListOwner;
import com.jetbrains.php.lang.psi.elements.PhpAttribute;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpNamespace;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.PhpReturn;
import com.jetbrains.php.lang.psi.elements.PhpTypedElement;
import com.jetbrains.php.lang.psi.elements.impl.ArrayCreationExpressionImpl;
import com.jetbrains.php.lang.psi.elements.impl.FunctionImpl;
import com.jetbrains.php.lang.psi.elements.impl.ParameterImpl;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.awt.Insets;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.jetbrains.php.codeInsight.PhpCodeInsightUtil.getParameterIndex;
import static com.jetbrains.php.codeInsight.PhpCodeInsightUtil.isUnpackedArgument;
import static com.jetbrains.php.config.PhpLanguageFeature.NULLABLES;
import static com.jetbrains.php.config.PhpLanguageFeature.RETURN_TYPES;
import static com.jetbrains.php.config.PhpLanguageFeature.SCALAR_TYPE_HINTS;
import static com.jetbrains.php.config.PhpLanguageFeature.TYPED_PROPERTIES;
import static com.jetbrains.php.config.PhpLanguageFeature.UNION_TYPES;
import static com.jetbrains.php.lang.inspections.type.PhpParamsInspection.getMappedParam;
import static com.jetbrains.php.lang.inspections.type.PhpParamsInspection.unpluraliseSpreadArguments;
import static com.jetbrains.php.lang.psi.resolve.types.PhpType.intersects;

public class PhpStrictTypeCheckingInspection extends PhpInspection {
  /**
   * Read each time buildVisitor runs; while false, files without the strict types directive get no
   * checks at all. The OptionsPanel checkbox listener writes it.
   */
  public boolean ENABLE_WITHOUT_DECLARE_STRICT_DIRECTIVE = false;

  @Override
  public @NotNull PsiElementVisitor buildVisitor(final @NotNull ProblemsHolder holder, final boolean isOnTheFly) {
    final PhpFile file = ObjectUtils.tryCast(holder.getFile(), PhpFile.class);
    // A non-PHP file, or a file that isStrictTypes rejects while the option is off, gets
    // EMPTY_VISITOR, so none of the handlers below run for it.
    if (file == null || (!ENABLE_WITHOUT_DECLARE_STRICT_DIRECTIVE && !PhpCodeInsightUtil.isStrictTypes(file))) {
      return PsiElementVisitor.EMPTY_VISITOR;
    }

    return new PhpElementVisitor() {
      @Override
      public void visitPhpReturn(PhpReturn returnStatement) {
        PsiElement returnArgument = returnStatement.getArgument();
        // The parent search stops at a class or namespace, so a return at file or namespace level
        // finds no function and is skipped, while a return inside a method finds the method first.
        Condition<PsiElement> stopAt = Conditions.or(PhpClass.INSTANCEOF, PhpNamespace.INSTANCEOF);
        Function function = PhpPsiUtil.getParentByCondition(returnStatement, true, Function.INSTANCEOF, stopAt);
        if (function == null) {
          return;
        }

        checkStrictReturnTypeCompatibility(function, returnArgument, returnStatement);
      }

      @Override
      public void visitPhpFunction(Function function) {
        // Only short arrow functions are handled here, because their body expression is the
        // implicit return value; it serves as both the checked value and the highlighted element.
        // Ordinary functions are checked through their return statements in visitPhpReturn.
        if (function.isClosure() && FunctionImpl.isShortArrowFunction(function)) {
          PsiElement returnArgument = FunctionImpl.getShortArrowFunctionArgument(function);
          if (returnArgument == null) {
            return;
          }

          checkStrictReturnTypeCompatibility(function, returnArgument, returnArgument);
        }
      }

      // Shared by both return paths. Only declared return types that intersect SCALAR are checked,
      // and the returned expression is split into the parts that contribute to its type, each part
      // judged on its own.
      private void checkStrictReturnTypeCompatibility(@NotNull Function function, @Nullable PsiElement returnArgument,
                                                      @NotNull PsiElement elementToHighlight) {
        final Project project = function.getProject();
        if (!RETURN_TYPES.isSupported(project)) {
          return;
        }

        final PhpType declaredType = function.getDeclaredType();
        if (PhpType.intersects(declaredType, PhpType.SCALAR)) {
          List<PsiElement> arguments = PhpIncompatibleReturnTypeInspection.collectArgumentsContributingToReturnType(returnArgument);
          for (PsiElement argument : arguments) {
            PhpType inferredType;
            // Typed parts use their global type with unknown members removed; a null entry stands
            // for a value-less return and becomes VOID; any other element gets no type and is
            // skipped by the check below.
            if (argument instanceof PhpTypedElement) {
              inferredType = ((PhpTypedElement)argument).getGlobalType().filterUnknown();
            }
            else if (argument == null) {
              inferredType = PhpType.VOID;
            }
            else {
              inferredType = null;
            }

            if (inferredType != null && !canAcceptInner(declaredType, inferredType)) {
              // A part whose type is exactly null is never reported here, even though
              // canAcceptInner rejects it: for declared int, allNonScalar(null) is false and
              // allScalar(int) is true, so the result is false.
              if (!PhpType.NULL.equals(inferredType)) {
                // With one part, or a value-less return, the whole return statement or arrow body
                // is highlighted; otherwise only the offending part. Batch runs get a generic
                // message without types.
                holder.registerProblem(
                  arguments.size() == 1 || argument == null ? elementToHighlight : argument,
                  isOnTheFly ?
                        PhpBundle.message("inspection.strict.type.checking.return",
                                          declaredType, inferredType.toStringRelativized(function.getNamespaceName())) :
                        PhpBundle.message("inspection.strict.type.checking.return.batch"),
                  getReturnTypeFix(project, declaredType, inferredType)
                );
              }
            }
          }
        }
      }

      // No fix is offered for a VOID inferred type. No fix is offered either when the inferred
      // type has more than one non-null member and union types are unsupported: int|string has two
      // members and gets none, while int|null has one and still gets the fix.
      private @Nullable PhpChangeReturnTypeQuickFix getReturnTypeFix(@NotNull Project project,
                                                                     @NotNull PhpType declaredType,
                                                                     @NotNull PhpType inferredType) {
        if (PhpType.VOID.equals(inferredType)) {
          return null;
        }
        if (inferredType.filterNull().size() > 1 && !UNION_TYPES.isSupported(project)) {
          return null;
        }

        return new PhpChangeReturnTypeQuickFix(project, declaredType, inferredType);
      }

      @Override
      public void visitPhpFunctionCall(FunctionReference reference) {
        // Function calls, method calls, new expressions and attributes all go through
        // visitFunctionCall. The last two resolve through their class reference, and
        // visitFunctionCall keeps only the results that are Function elements.
        visitFunctionCall(reference, reference);
      }

      @Override
      public void visitPhpMethodReference(MethodReference reference) {
        visitFunctionCall(reference, reference);
      }

      @Override
      public void visitPhpNewExpression(NewExpression expression) {
        ClassReference reference = expression.getClassReference();
        if (reference != null) {
          visitFunctionCall(expression, reference);
        }
      }

      @Override
      public void visitPhpAttribute(PhpAttribute attribute) {
        var reference = attribute.getClassReference();
        if (reference != null) {
          visitFunctionCall(attribute, reference);
        }
      }

      @Override
      public void visitPhpAssignmentExpression(AssignmentExpression assignmentExpression) {
        Project project = assignmentExpression.getProject();
        // Property checks need typed properties support, since only such properties carry a
        // declared type worth comparing.
        if (!TYPED_PROPERTIES.isSupported(project)) {
          return;
        }

        FieldReference fieldReference = ObjectUtils.tryCast(assignmentExpression.getVariable(), FieldReference.class);
        PhpTypedElement assignedValue = ObjectUtils.tryCast(assignmentExpression.getValue(), PhpTypedElement.class);
        // Only assignments whose target is a field reference and whose value is typed are checked.
        if (fieldReference == null || assignedValue == null) {
          return;
        }
        Field field = ObjectUtils.tryCast(fieldReference.resolve(), Field.class);
        // The reference must resolve to a real, non-constant field; properties declared only
        // through PHPDoc are excluded.
        if (field == null || field.isConstant() || field instanceof PhpDocProperty) {
          return;
        }

        PhpType fieldType = field.getDeclaredType();
        if (PhpType.intersects(fieldType, PhpType.SCALAR)) {
          PhpType assignedValueType = assignedValue.getGlobalType().filterUnknown();
          // Uses canAcceptInner directly rather than isTypeCompatible, and unlike the return check
          // has no exception for a null-only type, so assigning null to an int property is
          // reported.
          if (!canAcceptInner(fieldType, assignedValueType)) {
            holder.registerProblem(assignmentExpression, PhpBundle.message("inspection.strict.type.checking.field.assignment",
                                                                           fieldType, assignedValueType));
          }
        }
      }

      private void visitFunctionCall(@NotNull ParameterListOwner parameterListOwner, @NotNull PhpReference reference) {
        final Project project = parameterListOwner.getProject();
        if (!SCALAR_TYPE_HINTS.isSupported(project)) {
          return;
        }

        // Spread array literals are unwrapped first, so indexes in arguments refer to the
        // unwrapped list: f(...[1, 2], $x) yields three arguments, at positions 0, 1 and 2.
        final List<PsiElement> arguments = unwrapSpreadOperator(parameterListOwner.getParameters()).collect(Collectors.toList());
        if (arguments.isEmpty()) {
          return;
        }

        // multiResolve may return several candidates. Invalid results, elements that are not
        // Function and functions rejected by isValid are dropped, and each survivor shares the
        // same argument list.
        final var results = StreamEx.of(reference.multiResolve(false))
          .filter(ResolveResult::isValidResult)
          .map(ResolveResult::getElement)
          .select(Function.class)
          .map(f -> new FunctionParametersHolder(f, arguments))
          .filter(FunctionParametersHolder::isValid)
          .collect(Collectors.toList());

        if (results.isEmpty()) {
          return;
        }

        for (int i = 0; i < arguments.size(); i++) {
          final int index = i;
          final var argument = arguments.get(i);

          // An argument is reported only if it is incompatible with every resolved candidate
          final List<ProblemDescriptor> descriptors = ContainerUtil.map(results,
                                                                        functionParameters ->
                                                                          checkProblemsInArgumentAtIndex(
                                                                            project,
                                                                            arguments,
                                                                            results,
                                                                            functionParameters,
                                                                            index));
          // The descriptor list holds one entry per candidate, and a null entry means that
          // candidate accepts the argument. With one candidate its detailed descriptor is used;
          // with several, one generic message is put on the argument instead.
          if (!descriptors.isEmpty() && !descriptors.contains(null)) {
            if (descriptors.size() == 1) {
              holder.registerProblem(descriptors.get(0));
            }
            else {
              holder.registerProblem(argument, PhpBundle.message("inspection.strict.type.checking.parameter.batch"));
            }
          }
          // An argument that is still a spread here was not an array literal, since literals were
          // unwrapped above; checking stops after it, so arguments following it are never checked.
          if (isUnpackedArgument(argument)) {
            break;
          }
        }
      }

      // Returns null in three cases: the argument is untyped, the mapped parameter's declared type
      // has no scalar member, or the types are compatible. If no parameter maps to the index,
      // getDeclaredType receives null and returns PhpType.EMPTY.
      private @Nullable ProblemDescriptor checkProblemsInArgumentAtIndex(Project project,
                                                                         List<PsiElement> arguments,
                                                                         Collection<FunctionParametersHolder> results,
                                                                         FunctionParametersHolder functionParameters,
                                                                         int i) {
        final var referenceParameter = arguments.get(i);
        if (!(referenceParameter instanceof PhpTypedElement)) {
          return null;
        }

        final Parameter parameter = functionParameters.getParameter(i);
        final PhpType declaredType = functionParameters.getDeclaredType(parameter);

        if (PhpType.intersects(declaredType, PhpType.SCALAR)) {
          // Unknown members are filtered out before spread handling, so an argument whose type is
          // wholly unknown is compared with an empty type.
          final PhpType inferredType =
            unpluraliseSpreadArguments(((PhpTypedElement)referenceParameter).getGlobalType().filterUnknown(), referenceParameter);
          if (!isTypeCompatible(declaredType, inferredType)) {
            // The descriptor is created through InspectionManager rather than registered at once,
            // so visitFunctionCall can compare the results across candidates before reporting
            // anything.
            return InspectionManager.getInstance(project).createProblemDescriptor(
              referenceParameter,
              isOnTheFly
              ? PhpBundle.message("inspection.strict.type.checking.parameter", declaredType,
                                  inferredType.toStringRelativized(functionParameters.getFunction().getNamespaceName()))
              : PhpBundle.message("inspection.strict.type.checking.parameter.batch"),
              isOnTheFly, getParamFixes(parameter,
                                        results,
                                        getParameterIndex(parameter),
                                        referenceParameter,
                                        declaredType,
                                        inferredType),
              ProblemHighlightType.GENERIC_ERROR_OR_WARNING);
          }
        }

        return null;
      }

      // The fixes from PhpParamsInspection are always returned. A change-parameter-type fix is
      // appended only when there is exactly one candidate and the inferred type is not VOID, and
      // only when union or nullable support exists where the inferred type needs it. The
      // parameter's default value must also stay compatible: for int $a = 5 called with a string,
      // isTypeCompatible(int, string) is false, so no such fix is added. Here i is the parameter's
      // own position, not the argument index.
      private LocalQuickFix @NotNull [] getParamFixes(@NotNull Parameter parameter,
                                                      Collection<FunctionParametersHolder> results,
                                                      int i,
                                                      @NotNull PsiElement referenceParameter,
                                                      @NotNull PhpType declaredType,
                                                      @NotNull PhpType inferredType) {
        LocalQuickFix[] fixes = PhpParamsInspection.getFixes(referenceParameter, inferredType, declaredType);
        final Project project = parameter.getProject();
        if (!PhpType.VOID.equals(inferredType) && results.size() == 1) {
          if (inferredType.filterNull().size() > 1 && !UNION_TYPES.isSupported(project)) {
            return fixes;
          }
          if (inferredType.isNullable() && !NULLABLES.isSupported(project)) {
            return fixes;
          }
          final PhpTypedElement defaultValue = ObjectUtils.tryCast(parameter.getDefaultValue(), PhpTypedElement.class);
          if (defaultValue != null && !isTypeCompatible(defaultValue.getGlobalType(), inferredType)) {
            return fixes;
          }
          return ArrayUtil.append(
            fixes,
            new PhpChangeParameterTypeQuickFix(project, i, declaredType, inferredType, isOnTheFly));
        }
        return fixes;
      }

      // Pairs one resolved candidate with the argument list shared by all candidates, so each
      // argument index can be mapped to that candidate's parameter through getMappedParam.
      class FunctionParametersHolder {
        private final List<Parameter> myFunctionParameters;
        private final List<PsiElement> myArguments;
        private final Function myFunction;

        FunctionParametersHolder(Function function, List<PsiElement> arguments) {
          // The parameter array is wrapped once, so that isValid and getParameter read the same
          // list.
          myFunctionParameters = Arrays.asList(function.getParameters());
          myArguments = arguments;
          myFunction = function;
        }

        // Functions without parameters or with more than 10 parameters are not checked
        boolean isValid() {
          return myFunctionParameters.size() > 0 && myFunctionParameters.size() <= 10;
        }

        private PhpType getDeclaredType(Parameter functionParameter) {
          return PhpStrictTypeCheckingInspection.getDeclaredType(functionParameter);
        }

        /**
         * May return null when getMappedParam finds no parameter for the index; callers pass that
         * null on to getDeclaredType.
         */
        private @Nullable Parameter getParameter(final int i) {
          return getMappedParam(myArguments, myFunctionParameters, i);
        }

        Function getFunction() {
          return myFunction;
        }
      }
    };
  }

  // A spread array literal is replaced by the values of its elements
  public static StreamEx<PsiElement> unwrapSpreadOperator(final PsiElement[] arguments) {
    return StreamEx.of(arguments).flatMap(p -> p instanceof ArrayCreationExpression && isUnpackedArgument(p) ?
                                               ArrayCreationExpressionImpl.children((ArrayCreationExpression)p).stream()
                                                 .map(PhpPsiElement::getFirstPsiChild) : Stream.of(p));
  }

  /**
   * Builds the type that an argument is compared against. Adding null happens on the new PhpType
   * built here, and a null default widens the type, so int $a = null yields int|null. A variadic
   * parameter is unpluralized because each argument fills one element. The cast requires every
   * non-null parameter passed in to be a ParameterImpl.
   */
  public static PhpType getDeclaredType(@Nullable Parameter functionParameter) {
    if (functionParameter == null) return PhpType.EMPTY;
    final PhpType declaredType = new PhpType().add(functionParameter.getDeclaredType());

    if (PhpType.NULL.equals(((ParameterImpl)functionParameter).getDefaultValueType())) {
      declaredType.add(PhpType.NULL);
    }

    return functionParameter.isVariadic() ? declaredType.unpluralize() : declaredType;
  }

  /**
   * Beyond canAcceptInner, a declared type containing null also accepts an argument that is
   * exactly null, or exactly the declared type without its null member.
   */
  public static boolean isTypeCompatible(final @NotNull PhpType declaredType, final @NotNull PhpType argType) {
    return canAcceptInner(declaredType, argType) || (intersects(PhpType.NULL, declaredType) &&
                                                     (PhpType.NULL.equals(argType) || declaredType.filterNull().equals(argType)));
  }

  /**
   * First tries canAccept. Failing that, an inferred type with no scalar, null or boolean member
   * passes unless the declared type is all scalar: for declared int|Foo and inferred Bar the
   * result is true, while for declared int and inferred Foo it is false. Otherwise the types are
   * rejected if either side is all scalar and accepted if both mix scalar and non-scalar members.
   * For declared int and inferred string the result is false, which gets reported.
   */
  private static boolean canAcceptInner(final @NotNull PhpType declaredType, final @NotNull PhpType inferredType) {
    if (canAccept(declaredType, inferredType)) {
      return true;
    }
    else if (allNonScalar(inferredType)) {
      return !allScalar(declaredType);
    }
    else if (allScalar(declaredType) || allScalar(inferredType)) {
      return false;
    }
    return true;
  }

  static boolean canAccept(final @NotNull PhpType declaredType, final @NotNull PhpType inferredType) {
    // An ambiguous inferred type is given the benefit of the doubt and always accepted.
    if (inferredType.isAmbiguous()) {
      return true;
    }
    if (PhpType.intersects(declaredType, inferredType)) {
      return true;
    }
    // bool, true and false are treated as one family, so declared bool accepts an inferred false
    // and declared true accepts an inferred bool.
    if (hasBoolean(declaredType) && hasBoolean(inferredType)) {
      return true;
    }
    // A declared float also accepts an inferred type that intersects PhpType.FLOAT_INT.
    if (intersects(declaredType, PhpType.FLOAT) && intersects(inferredType, PhpType.FLOAT_INT)) {
      return true;
    }
    return false;
  }

  /**
   * An empty type counts as not scalar, while a type that is exactly null counts as scalar.
   * Otherwise every non-null member must be a SCALAR member, true or false: int|null gives true,
   * int|Foo gives false.
   */
  static boolean allScalar(final @NotNull PhpType type) {
    if (type.isEmpty()) {
      return false;
    }
    if (PhpType.NULL.equals(type)) {
      return true;
    }
    Set<String> scalarTypes = PhpType.SCALAR.getTypes();
    return type.filterNull().getTypes().stream()
      .allMatch(t -> scalarTypes.contains(t) || "\\false".equals(t) || "\\true".equals(t));
  }

  /**
   * Unlike allScalar, null counts as scalar here, and an empty type gives true because noneMatch
   * holds on an empty stream.
   */
  static boolean allNonScalar(final @NotNull PhpType type) {
    Set<String> scalarTypes = PhpType.SCALAR.getTypes();
    return type.getTypes().stream()
      .noneMatch(t -> scalarTypes.contains(t) || "\\null".equals(t) || "\\true".equals(t) || "\\false".equals(t));
  }

  private static boolean hasBoolean(final @NotNull PhpType type) {
    // Checks for bool, true or false by their fully qualified names.
    return type.getTypes().stream().anyMatch(t -> "\\false".equals(t) || "\\true".equals(t) || "\\bool".equals(t));
  }

  @Override
  public JComponent createOptionsPanel() {
    // A new panel is built on each call; every panel reads the flag when it is built and writes
    // the flag on each change.
    return new OptionsPanel().getComponent();
  }

  public class OptionsPanel {
    private JPanel myOptionsPanel;
    private JCheckBox myEnableWithoutDeclareStrictDirective;

    public OptionsPanel() {
      // setupUI must run first because it creates the checkbox that the next lines configure; the
      // listener writes the flag on every change to the button model.
      setupUI();
      myEnableWithoutDeclareStrictDirective.setSelected(ENABLE_WITHOUT_DECLARE_STRICT_DIRECTIVE);
      myEnableWithoutDeclareStrictDirective.getModel().addChangeListener(event -> {
        ENABLE_WITHOUT_DECLARE_STRICT_DIRECTIVE = myEnableWithoutDeclareStrictDirective.isSelected();
      });
    }

    public JPanel getComponent() {
      return myOptionsPanel;
    }

    private void setupUI() {
      myOptionsPanel = new JPanel();
      // Two rows and one column: the checkbox sits in row 0, anchored west, and a vertically
      // growing spacer in row 1 keeps the checkbox at the top.
      myOptionsPanel.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
      JBCheckBox checkBox = new JBCheckBox();
      myEnableWithoutDeclareStrictDirective = checkBox;
      // The label is read from the messages/PhpBundle resource bundle and passed through
      // setTextWithMnemonic, so the markers in the text are removed before display.
      setTextWithMnemonic(checkBox, DynamicBundle.getBundle("messages/PhpBundle", OptionsPanel.class)
        .getString("inspection.strict.type.checking.option"));
      myOptionsPanel.add(checkBox, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                                       GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED,
                                                       null, null, null));
      myOptionsPanel.add(new Spacer(), new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER,
                                                           GridConstraints.FILL_VERTICAL,
                                                           GridConstraints.SIZEPOLICY_CAN_SHRINK,
                                                           GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW,
                                                           null, null, null));
    }

    // '&' marks the mnemonic character, "&&" stands for a literal '&'
    private void setTextWithMnemonic(AbstractButton button, String text) {
      StringBuilder result = new StringBuilder();
      boolean hasMnemonic = false;
      char mnemonic = '\0';
      int mnemonicIndex = -1;
      for (int i = 0; i < text.length(); i++) {
        if (text.charAt(i) == '&') {
          // Skips the marker character itself; a '&' at the very end of the text is dropped with
          // nothing appended.
          i++;
          if (i == text.length()) {
            break;
          }
          // Only the first single '&' sets the mnemonic, and its index is taken from the text
          // built so far: "E&nable" becomes "Enable" with mnemonic 'n' at index 1. Later single
          // markers are still removed but set nothing.
          if (!hasMnemonic && text.charAt(i) != '&') {
            hasMnemonic = true;
            mnemonic = text.charAt(i);
            mnemonicIndex = result.length();
          }
        }
        result.append(text.charAt(i));
      }
      button.setText(result.toString());
      // Text without a single '&' leaves the button with no mnemonic; "A&&B" becomes "A&B".
      if (hasMnemonic) {
        button.setMnemonic(mnemonic);
        button.setDisplayedMnemonicIndex(mnemonicIndex);
      }
    }
  }
}
