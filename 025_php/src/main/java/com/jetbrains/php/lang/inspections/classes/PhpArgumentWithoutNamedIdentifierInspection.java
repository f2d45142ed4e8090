/*
 * Offers to turn positional call arguments into named arguments, a form available from PHP 8.0.
 * For a call that resolves to exactly one function, it walks backward from the last unnamed
 * argument and marks each argument that maps to a non-variadic parameter. It stops at the first
 * argument that cannot be mapped. The last positional argument gets a fix naming only itself.
 * Earlier arguments get a fix that names every argument from that one up to the last positional
 * argument, by inserting a name and a colon before each.
 */
package com.jetbrains.php.lang.inspections.classes;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.util.IntentionFamilyName;
import com.intellij.codeInspection.util.IntentionName;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.lang.annotator.PhpAnnotatorVisitor;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocMethod;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.inspections.type.PhpParamsInspection;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.elements.ParameterListOwner;
import com.jetbrains.php.lang.psi.elements.impl.ParameterListImpl;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpArgumentWithoutNamedIdentifierInspection extends PhpInspection {
  @Override
  protected @Nullable PhpLanguageLevel getMinimumSupportedLanguageLevel() {
    return PhpLanguageLevel.PHP800;
  }

  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpParameterList(ParameterList list) {
        List<PsiElement> arguments = Arrays.asList(list.getParameters());
        int indexOfLastPositionalArgument = getIndexOfLastPositionalArgument(arguments);
        // Returns -1 when there are no arguments or when every argument is already named.
        if (indexOfLastPositionalArgument < 0) return;

        List<Parameter> parameters = resolveParameters(list);
        // Calls that resolve to zero or several functions, or only to a PhpDoc method, are skipped
        // because parameter names would be ambiguous.
        if (parameters == null) return;

        for (int i = indexOfLastPositionalArgument; i >= 0; i--) {
          Parameter parameter = PhpParamsInspection.getMappedParam(arguments, parameters, i);
          LocalQuickFix quickFix = getQuickFix(indexOfLastPositionalArgument, i, parameter);
          // Stopping here means that every argument reported before this point maps to a named,
          // non-variadic parameter. The range fix relies on this.
          if (quickFix == null) break;

          holder.registerProblem(arguments.get(i), PhpBundle.message("inspection.message.argument.without.name.identifier"), quickFix);
        }
      }
    };
  }

  public static @Nullable LocalQuickFix getQuickFix(int indexOfLastPositionalArgument, int argumentIndex, Parameter mappedParameter) {
    if (mappedParameter == null || mappedParameter.isVariadic()) return null;

    // For the last positional argument the range is one element wide, so a fix that shows the
    // parameter name is used instead.
    return argumentIndex == indexOfLastPositionalArgument
           ? new PhpAddNameToLastArgumentQuickFix(mappedParameter.getName())
           : PhpAddNameToAllArgumentsStartingFromCurrentQuickFix.INSTANCE;
  }

  public static @Nullable List<Parameter> resolveParameters(ParameterList list) {
    ParameterListOwner parameterListOwner = ObjectUtils.tryCast(list.getParent(), ParameterListOwner.class);
    Function singleFunction = parameterListOwner != null
                              ? ContainerUtil.getOnlyItem(PhpAnnotatorVisitor.resolveFunctions(parameterListOwner)) : null;
    if (singleFunction == null || singleFunction instanceof PhpDocMethod) return null;

    return Arrays.asList(singleFunction.getParameters());
  }

  /**
   * The last argument that has no name identifier; any named arguments after it are left as they
   * are.
   */
  public static int getIndexOfLastPositionalArgument(List<PsiElement> arguments) {
    return ContainerUtil.lastIndexOf(arguments, argument -> ParameterListImpl.getNameIdentifier(argument) == null);
  }

  public static void doAddNamedArguments(@NotNull Project project, PsiElement argument) {
    ParameterList parameterList = (ParameterList)argument.getParent();
    // Re-resolves the callee, expecting a single function as at reporting time.
    Function function = ContainerUtil.getOnlyItem(PhpAnnotatorVisitor.resolveFunctions((ParameterListOwner)parameterList.getParent()));
    assert function != null;
    List<Parameter> parameters = Arrays.asList(function.getParameters());
    List<PsiElement> arguments = Arrays.asList(parameterList.getParameters());
    int startIndex = PhpCodeInsightUtil.getParameterIndex(argument);
    int endIndex = getIndexOfLastPositionalArgument(arguments);

    // Names are collected before any edit, while the argument list still matches the unmodified
    // call. For foo(1, 2) with parameters $a and $b, applied at index 0, this gives [a, b].
    List<String> parameterNames = IntStream.rangeClosed(startIndex, endIndex)
      .mapToObj(i -> PhpParamsInspection.getMappedParam(arguments, parameters, i))
      .map(p -> Objects.requireNonNull(p).getName())
      .collect(Collectors.toList());

    for (int i = startIndex; i <= endIndex; i++) {
      // The colon goes before the argument and the name before the colon, producing "a: 1".
      PsiElement colon = parameterList.addBefore(PhpPsiElementFactory.createColon(project), arguments.get(i));
      parameterList.addBefore(PhpPsiElementFactory.createNamedArgumentNameIdentifier(project, parameterNames.get(i - startIndex)), colon);
    }
  }

  /**
   * Reuses the range fix's applyFix, where start and end are the same index, and only changes the
   * displayed text.
   */
  private static class PhpAddNameToLastArgumentQuickFix extends PhpAddNameToAllArgumentsStartingFromCurrentQuickFix {
    private final String myName;

    private PhpAddNameToLastArgumentQuickFix(String name) {myName = name;}

    @Override
    public @NotNull @IntentionName String getName() {
      return PhpBundle.message("intention.name.add.name.identifier", myName);
    }
  }

  public static class PhpAddNameToAllArgumentsStartingFromCurrentQuickFix implements LocalQuickFix {
    /**
     * The fix holds no state, so one shared instance serves every report.
     */
    private static final PhpAddNameToAllArgumentsStartingFromCurrentQuickFix INSTANCE =
      new PhpAddNameToAllArgumentsStartingFromCurrentQuickFix();

    @Override
    public @IntentionFamilyName @NotNull String getFamilyName() {
      return PhpBundle.message("intention.family.name.add.name.identifiers.to.all.arguments.starting.from.current");
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      doAddNamedArguments(project, descriptor.getStartElement());
    }
  }
}
