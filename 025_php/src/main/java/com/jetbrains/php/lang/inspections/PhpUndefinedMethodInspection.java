/*
 * Reports method calls whose method cannot be resolved on the type of the receiver expression, and
 * sets the severity of each report. The visitor skips calls with no name or receiver, overly deep
 * call chains, receivers with no resolved declaration, types the base class excludes and strings
 * guarded by class_exists. Before reporting, a reaching-definition data-flow pass starts at the
 * receiver's access instruction and looks for guards such as method_exists or is_callable on the
 * same receiver and method name. DEFINED suppresses the warning, and MIGHT_BE_DEFINED lowers it to
 * a weak warning. Each analyzer turns a matched guard into a Result through createResult, marking
 * it defined when the guard's boolean outcome is true and undefined when it is false.
 */
package com.jetbrains.php.lang.inspections;

import com.intellij.codeInsight.PsiEquivalenceUtil;
import com.intellij.codeInspection.InspectionManager;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessInstruction;
import com.jetbrains.php.codeInsight.dataFlow.reachingDefinition.PhpDFAUtil;
import com.jetbrains.php.codeInsight.dataFlow.reachingDefinition.PhpReachingDefinitionDFAnalyzer;
import com.jetbrains.php.codeInsight.dataFlow.type.PhpTypeConditionDFAnalyzer;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.inspections.quickfix.PhpAddMethodDeclarationQuickFix;
import com.jetbrains.php.lang.inspections.quickfix.PhpAddMethodTagQuickFix;
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression;
import com.jetbrains.php.lang.psi.elements.ClassConstantReference;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.elements.impl.ArrayCreationExpressionImpl;
import com.jetbrains.php.lang.psi.elements.impl.MemberReferenceImpl;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpUndefinedMethodInspection extends PhpUndefinedMemberInspection {
  /**
   * Both fixes are offered for every report, and createDescriptor passes them to
   * PhpRenameWrongReferenceQuickFix.appendQuickFix only when fixes apply at all.
   */
  private static final LocalQuickFix[] FIXES = {PhpAddMethodDeclarationQuickFix.INSTANCE, PhpAddMethodTagQuickFix.INSTANCE};

  @Override
  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpMethodReference(MethodReference reference) {
        ASTNode nameNode = reference.getNameNode();

        if (nameNode == null) return;

        PhpExpression classReference = reference.getClassReference();

        if (classReference == null) return;

        PsiElement psi = nameNode.getPsi();
        // When getDepth reports exactly 100, the call gets a weak warning asking the user to split
        // the chain, and the check stops there; the message argument matches that same limit.
        if (MemberReferenceImpl.getDepth(classReference) == 100) {
          holder.registerProblem(psi,
                                 PhpBundle.message("inspection.message.call.chain.too.long.to.analyse.break.it.into.fragments.up.to.calls",
                                                   100),
                                 ProblemHighlightType.WEAK_WARNING);
          return;
        }
        // If the receiver reference has no resolved declaration, this inspection reports nothing
        // for the call.
        if (classReference instanceof PhpReference && PhpUndefinedFieldInspection.noResolvedDeclarationExists((PhpReference)classReference)) {
          return;
        }

        Project project = reference.getProject();
        PhpType type = classReference.getGlobalType();


        // Any type that the inherited shouldNotProcessForType rejects ends the check here.
        if (shouldNotProcessForType(type)) return;
        // When warnings on mixed types are off, a string receiver that a preceding class_exists
        // guard proves defined is not reported.
        if (!isWarnOnMixed() && stringDefinedViaClassExists(classReference)) return;
        // The flow result is computed before resolving the call. Only DEFINED stops the check;
        // MIGHT_BE_DEFINED is carried into the descriptor to soften the report.
        final Reachability reachability = findDfaReachability(reference);
        if (reachability == Reachability.DEFINED) return;

        PhpIndex index = PhpIndex.getInstance(project);

        // A problem is registered only when multiResolve finds no target at all. A call with
        // several candidate declarations is therefore never reported.
        if (reference.multiResolve(false).length == 0) {
          boolean hasMagic = false;
          // hasMagic stays false unless DOWNGRADE_SEVERITY is set. A static call looks for
          // __callStatic and an instance call looks for __call, first on the type and then through
          // traits used by the type.
          if (DOWNGRADE_SEVERITY) {
            String magicMethod = reference.isStatic() ? "__callStatic" : "__call";
            hasMagic = PhpCodeInsightUtil.hasMagicMethod(type, index, magicMethod);
            if (!hasMagic) {
              hasMagic = PhpUndefinedFieldInspection.isTraitWithMagicMethodsInAllUsages(type, index, magicMethod);
            }
          }
          assert psi != null;
          holder.registerProblem(createDescriptor(psi, reference, reachability, type, hasMagic));
        }
      }

      private ProblemDescriptor createDescriptor(@NotNull PsiElement nameIdentifier,
                                                 PhpReference methodReference,
                                                 Reachability reachability,
                                                 PhpType type,
                                                 boolean hasMagic) {
        // Fixes are attached only during on-the-fly highlighting and only when the file can be
        // written to; batch runs get an empty array.
        LocalQuickFix[] fixes = isQuickFixApplicable(nameIdentifier, isOnTheFly)
                                ? PhpRenameWrongReferenceQuickFix.appendQuickFix(methodReference, FIXES)
                                : LocalQuickFix.EMPTY_ARRAY;

        // The choice argument selects the message variant: 1 for "might be undefined" paths, 0
        // otherwise.
        int reachabilityChoice = reachability == Reachability.MIGHT_BE_DEFINED ? 1 : 0;
        // On-the-fly messages name the receiver type, relativized to the reference's namespace,
        // while batch messages leave the type out.
        String template = isOnTheFly
                          ? PhpBundle.message("method.is.undefined.in.class",
                                              type.toStringRelativized(methodReference.getNamespaceName()),
                                              reachabilityChoice)
                          : PhpBundle.message("method.is.undefined", reachabilityChoice);
        // && binds tighter than ||, so this reads as (DOWNGRADE_SEVERITY && hasMagic) ||
        // MIGHT_BE_DEFINED. For example, a call guarded by method_exists on one branch only is a
        // weak warning even when no magic method exists.
        ProblemHighlightType highlightType = DOWNGRADE_SEVERITY && hasMagic || reachability == Reachability.MIGHT_BE_DEFINED
                                             ? ProblemHighlightType.WEAK_WARNING
                                             : ProblemHighlightType.GENERIC_ERROR_OR_WARNING;

        return InspectionManager.getInstance(nameIdentifier.getProject()).createProblemDescriptor(
          nameIdentifier,
          template,
          isOnTheFly,
          fixes,
          highlightType);
      }
    };
  }

  @NotNull
  public static Reachability findDfaReachability(MethodReference reference) {
    PhpExpression classReference = reference.getClassReference();
    if (classReference == null) {
      return Reachability.MIGHT_BE_DEFINED;
    }
    PhpAccessInstruction classReferenceInstruction = PhpControlFlowUtil.getAccessInstruction(classReference, PhpAccessInstruction.class);
    String methodName = reference.getName();
    return methodName != null
           ? performReachingDefinition(new PhpMethodExistsReachingDFAnalyzer(classReference, methodName), classReferenceInstruction)
           : Reachability.UNDEFINED;
  }

  /**
   * Only receivers whose global type is exactly string are checked, and the result is true only
   * when every reaching path passed through a true class_exists on this same receiver.
   */
  public static boolean stringDefinedViaClassExists(@NotNull PhpExpression classReference) {
    if (classReference.getGlobalType().equals(PhpType.STRING)) {
      PhpAccessInstruction instruction = PhpControlFlowUtil.getAccessInstruction(classReference, PhpAccessInstruction.class);
      if (instruction != null && performReachingDefinition(new PhpClassExistsDFAnalyzer(classReference), instruction) == Reachability.DEFINED) {
        return true;
      }
    }
    return false;
  }

  /**
   * DEFINED means only defining paths reach the point, UNDEFINED means no defining path does, and
   * MIGHT_BE_DEFINED means both kinds reach it.
   */
  public enum Reachability {
    DEFINED, UNDEFINED, MIGHT_BE_DEFINED
  }

  /**
   * Both flags start false, and PhpDFAUtil sets them from the analyzer's results along incoming
   * paths. Both set gives MIGHT_BE_DEFINED, only defined gives DEFINED, and only undefined or
   * neither gives UNDEFINED.
   */
  public static Reachability performReachingDefinition(PhpReachingDefinitionDFAnalyzer analyzer,
                                                       @Nullable PhpAccessInstruction instruction) {
    if (instruction != null) {
      Ref<Boolean> canBeDefined = Ref.create(false);
      Ref<Boolean> canBeUndefined = Ref.create(false);
      PhpDFAUtil.performReachingDefinition(instruction, canBeDefined, canBeUndefined, analyzer);
      if (canBeDefined.get() && canBeUndefined.get()) {
        return Reachability.MIGHT_BE_DEFINED;
      }
      return canBeDefined.get() ? Reachability.DEFINED : Reachability.UNDEFINED;
    }
    return Reachability.UNDEFINED;
  }

  /**
   * Matches conditions of the form class_exists(x), where x is PSI-equivalent to the receiver
   * expression, and leaves every other condition to the parent analyzer.
   */
  public static class PhpClassExistsDFAnalyzer extends PhpReachingDefinitionDFAnalyzer {
    private final PhpExpression myClassReference;

    public PhpClassExistsDFAnalyzer(PhpExpression classReference) {
      myClassReference = classReference;
    }

    @Override
    @NotNull
    public Result performDFA(@Nullable PsiElement condition, boolean result) {
      // The MethodReference test keeps method calls that happen to be named class_exists from
      // being treated as the global function.
      if (!(condition instanceof MethodReference) && condition instanceof FunctionReference) {
        FunctionReference functionReference = (FunctionReference)condition;
        if (PhpLangUtil.equalsFunctionNames("class_exists", functionReference.getName())) {
          PsiElement argument = functionReference.getParameter(0);
          if (argument != null && PsiEquivalenceUtil.areElementsEquivalent(myClassReference, argument)) {
            return PhpUndefinedMethodInspection.createResult(result);
          }
        }
      }
      return super.performDFA(condition, result);
    }
  }

  /**
   * Subclasses supply the guard function name. A condition matches when the function has that
   * name, its first argument designates the receiver, and its second argument's text equals the
   * entity name.
   */
  public abstract static class PhpEntityDefinedViaFunctionCallDFAnalyzer extends PhpReachingDefinitionDFAnalyzer {
    protected final PhpExpression myClassReference;
    protected final String myEntityName;

    public PhpEntityDefinedViaFunctionCallDFAnalyzer(@NotNull PhpExpression classReference, @Nullable String entityName) {
      myClassReference = classReference;
      myEntityName = entityName;
    }

    @NotNull
    protected abstract String getDefiningFunctionName();

    @Override
    @NotNull
    public Result performDFA(@Nullable PsiElement condition, boolean result) {
      if (!(condition instanceof MethodReference) && condition instanceof FunctionReference) {
        FunctionReference functionReference = (FunctionReference)condition;
        if (PhpLangUtil.equalsFunctionNames(getDefiningFunctionName(), functionReference.getName())) {
          PsiElement[] parameters = functionReference.getParameters();
          // At least two arguments are required, since the second one carries the entity name.
          if (parameters.length > 1 && classReferenceIsReferencedInCondition(parameters[0])) {
            PsiElement method = parameters[1];
            String methodName = PhpCodeInsightUtil.toString(method, false);
            Result dfaResult = createResult(methodName, result);
            // A null result means the guarded name differs from the one being checked, so the
            // condition falls through to the parent analysis.
            if (dfaResult != null) return dfaResult;
          }
        }
      }

      return super.performDFA(condition, result);
    }

    /**
     * The first argument designates the receiver in one of three ways. A string literal matches
     * when its class FQN is among the receiver's global types, and X::class matches when the types
     * of X and the receiver intersect. Any other expression is compared by text, so
     * method_exists($obj, 'foo') matches a receiver written $obj.
     */
    private boolean classReferenceIsReferencedInCondition(PsiElement classReferenceInCondition) {
      Project project = classReferenceInCondition.getProject();
      if (classReferenceInCondition instanceof StringLiteralExpression) {
        String fqn = PhpTypeConditionDFAnalyzer.getClassFqnFromContent((StringLiteralExpression)classReferenceInCondition);
        return myClassReference.getGlobalType().getTypes().contains(fqn);
      }
      else if (classReferenceInCondition instanceof ClassConstantReference &&
               PhpLangUtil.equalsClassConstantNames(((ClassConstantReference)classReferenceInCondition).getName(), "class")) {
        PhpExpression classReference = ((ClassConstantReference)classReferenceInCondition).getClassReference();
        return classReference != null && PhpType.intersectsGlobal(project, myClassReference.getType(), classReference.getType());
      }
      return PhpLangUtil.equalsVariableNames(myClassReference.getText(), classReferenceInCondition.getText());
    }

    /**
     * Returns null only when an entity name is set and differs from the guarded name under
     * method-name comparison. A null entity name accepts any guarded name.
     */
    protected Result createResult(String methodNameInsideMethodExists, boolean result) {
      if (myEntityName != null && !PhpLangUtil.equalsMethodNames(methodNameInsideMethodExists, myEntityName)) {
        return null;
      }
      return PhpUndefinedMethodInspection.createResult(result);
    }
  }

  /**
   * Extends method_exists detection with the array-callable form is_callable([receiver, 'name']).
   */
  public static class PhpMethodExistsReachingDFAnalyzer extends PhpEntityDefinedViaFunctionCallDFAnalyzer {
    private static final String METHOD_EXISTS = "method_exists";

    public PhpMethodExistsReachingDFAnalyzer(@NotNull PhpExpression classReference, @Nullable String methodName) {
      super(classReference, methodName);
    }

    @Override
    @NotNull
    protected String getDefiningFunctionName() {
      return METHOD_EXISTS;
    }

    @Override
    @NotNull
    public Result performDFA(@Nullable PsiElement condition, boolean result) {
      Result dfa = super.performDFA(condition, result);
      // The is_callable form is tried only when the method_exists check produced Result.EMPTY; if
      // that form does not match either, EMPTY is returned unchanged.
      if (dfa == Result.EMPTY) {
        Result isCallableCheckResult = isDefinedWithIsCallable(condition, result);
        if (isCallableCheckResult != null) return isCallableCheckResult;
      }
      return dfa;
    }

    private @Nullable Result isDefinedWithIsCallable(@Nullable PsiElement condition, boolean result) {
      if (condition instanceof FunctionReference) {
        FunctionReference functionReference = (FunctionReference)condition;
        if (PhpLangUtil.equalsFunctionNames("is_callable", functionReference.getName())) {
          PsiElement parameter = functionReference.getParameter(0);
          ArrayCreationExpression arrayCallable = ObjectUtils.tryCast(parameter, ArrayCreationExpression.class);
          if (arrayCallable != null) {
            // Each array element is reduced to its first PSI child. The array must hold exactly
            // two elements: the first PSI-equivalent to the receiver and the second a string
            // literal. For example, is_callable([$this->svc, 'run']) makes $this->svc->run()
            // defined on the true branch, while a variable method name is never matched.
            List<PhpPsiElement> arguments = ContainerUtil.map(ArrayCreationExpressionImpl.children(arrayCallable), PhpPsiElement::getFirstPsiChild);
            if (arguments.size() == 2 &&
                arguments.get(0) != null &&
                PsiEquivalenceUtil.areElementsEquivalent(myClassReference, arguments.get(0))) {
              StringLiteralExpression methodNameStringLiteral = ObjectUtils.tryCast(arguments.get(1),
                                                                                    StringLiteralExpression.class);
              if (methodNameStringLiteral != null) {
                String methodName = methodNameStringLiteral.getContents();
                Result isCallableCheckResult = createResult(methodName, result);
                if (isCallableCheckResult != null) return isCallableCheckResult;
              }
            }
          }
        }
      }

      return null;
    }
  }

  @NotNull
  private static PhpReachingDefinitionDFAnalyzer.Result createResult(boolean result) {
    PhpReachingDefinitionDFAnalyzer.Result dfaResult = new PhpReachingDefinitionDFAnalyzer.Result();
    if (result) {
      dfaResult.setDefined(true);
    }
    else {
      dfaResult.setUndefined(true);
    }
    return dfaResult;
  }

  private static boolean isQuickFixApplicable(@NotNull PsiElement element, boolean isOnTheFly) {
    return isOnTheFly && element.getContainingFile().isWritable();
  }
}
