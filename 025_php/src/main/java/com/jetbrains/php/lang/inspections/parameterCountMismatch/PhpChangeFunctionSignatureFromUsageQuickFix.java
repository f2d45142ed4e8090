/*
 * Fits a function's parameter list to a call that passes more arguments, by running the
 * change-signature refactoring with every existing parameter kept and a new parameter appended for
 * each extra argument. getDescriptor attaches the one shared instance to a reported problem.
 * applyFix later finds the call at or above the problem element, resolves it, and builds the new
 * parameter list. getUsages limits the calls the refactoring updates to those in the function's
 * own file that resolve to it.
 */
package com.jetbrains.php.lang.inspections.parameterCountMismatch;

import com.intellij.codeInspection.InspectionManager;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.usageView.UsageInfo;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.refactoring.changeSignature.PhpChangeInfo;
import com.jetbrains.php.refactoring.changeSignature.PhpChangeSignatureProcessor;
import com.jetbrains.php.refactoring.changeSignature.PhpMethodDescriptor;
import com.jetbrains.php.refactoring.changeSignature.PhpParameterInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/** Changes a function's signature to fit a call that gives other arguments; its helpers find the calls and report a call. */
public final class PhpChangeFunctionSignatureFromUsageQuickFix implements LocalQuickFix {
  /**
   * The fix holds no state, so every descriptor built by getDescriptor shares this one object.
   */
  private static final PhpChangeFunctionSignatureFromUsageQuickFix INSTANCE = new PhpChangeFunctionSignatureFromUsageQuickFix();

  @Override
  public String getFamilyName() {
    return PhpBundle.message("quickfix.change.signature.from.usage");
  }

  @Override
  public void applyFix(Project project, ProblemDescriptor descriptor) {
    // The false flag lets the problem element itself count when it is the call.
    FunctionReference call = PsiTreeUtil.getParentOfType(descriptor.getPsiElement(), FunctionReference.class, false);
    PsiElement callee = call == null ? null : call.resolve();
    // When the call doesn't resolve, or resolves to something that is not a function, nothing
    // changes.
    if (!(callee instanceof Function)) return;
    Function function = (Function)callee;
    Parameter[] parameters = function.getParameters();
    PsiElement[] arguments = call.getParameters();
    List<PhpParameterInfo> infos = new ArrayList<>();
    // Each existing parameter keeps its own index, so the refactoring carries it over.
    for (int i = 0; i < parameters.length; i++) infos.add(new PhpParameterInfo(i, parameters[i]));
    // Extra arguments get -1 in place of an old index, plus generated names: a call with 4
    // arguments to a 2-parameter function adds p2 and p3. When there are fewer arguments than
    // parameters, nothing is added or removed.
    for (int i = parameters.length; i < arguments.length; i++) infos.add(new PhpParameterInfo(-1, "p" + i));
    PhpMethodDescriptor method = new PhpMethodDescriptor(function);
    // Visibility, name and return type are passed through unchanged from the descriptor; only the
    // parameter list differs.
    new PhpChangeSignatureProcessor(project, method, method.getVisibility(), method.getName(), method.getReturnTypeText(),
                                    infos.toArray(new PhpParameterInfo[0]), Set.of(), false, false).run();
  }

  /** The calls of the changed function in its file: those that resolve to it. */
  public static Collection<UsageInfo> getUsages(Project project, PhpChangeInfo changeInfo) {
    Function function = changeInfo.getMethod();
    List<UsageInfo> usages = new ArrayList<>();
    // A function that sits in no file has no calls to return.
    if (function.getContainingFile() == null) return usages;
    for (FunctionReference call : PsiTreeUtil.findChildrenOfType(function.getContainingFile(), FunctionReference.class)) {
      // The comparison is by identity, so only calls that resolve to this exact element are
      // counted.
      if (call.resolve() == function) usages.add(new UsageInfo((PsiElement)call));
    }
    return usages;
  }

  /** A problem at the call, with this fix. */
  public static ProblemDescriptor getDescriptor(PsiElement anchor, String description, boolean isOnTheFly) {
    return InspectionManager.getInstance(anchor.getProject())
      .createProblemDescriptor(anchor, description, isOnTheFly, new LocalQuickFix[]{INSTANCE}, ProblemHighlightType.GENERIC_ERROR_OR_WARNING);
  }
}
