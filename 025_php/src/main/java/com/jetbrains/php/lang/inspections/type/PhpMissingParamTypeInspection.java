/*
 * Reports function and method parameters that have neither a declared type nor a default value but
 * whose PHPDoc @param tag yields a type that can be written as a hint. Parameters of methods are
 * skipped when a super method's parameter at the same position declares a type different from the
 * doc type. The quick fix rebuilds the whole signature through the change-signature machinery,
 * keeping every other parameter as it is and regenerating only the updated one from its doc tag.
 */
package com.jetbrains.php.lang.inspections.type;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ObjectUtils;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpClassHierarchyUtils;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocParamTag;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.inspections.phpdoc.PhpUpdateSignatureFromPhpDocQuickFix;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpReturnType;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;
import com.jetbrains.php.refactoring.changeSignature.PhpChangeInfo;
import com.jetbrains.php.refactoring.changeSignature.PhpMethodDescriptor;
import com.jetbrains.php.refactoring.changeSignature.PhpParameterInfo;

import one.util.streamex.EntryStream;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpMissingParamTypeInspection extends PhpInspection {
  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpParameter(Parameter parameter) {
        doCheck(parameter, holder);
      }
    };
  }

  public void doCheck(Parameter parameter, @NotNull ProblemsHolder holder) {
    PhpType type = parameter.getDeclaredType();

    // Already typed parameters and parameters with a default value are left alone.
    if (!type.isEmpty() || parameter.getDefaultValue() != null) {
      return;
    }

    // The enclosing function supplies the context both for the super-method check and for
    // rendering the hint.
    Function function = PhpPsiUtil.getParentByCondition(parameter, Function.class::isInstance);
    if (function == null) return;

    if (isSuperMethodParameterTypeIncompatible(function, parameter)) return;

    PhpDocParamTag docTag = parameter.getDocTag();
    if (docTag == null) return;

    // The hint is rendered from the doc tag; an empty string means the doc type cannot be
    // expressed as a hint.
    String hint = PhpUpdateSignatureFromPhpDocQuickFix.getParameterTypeString(function, docTag);

    if (StringUtil.isEmpty(hint)) return;

    holder.registerProblem(parameter, PhpBundle.message("inspection.php.missing.param.type.description"),
                           new PhpAddParamTypeQuickFix(hint, holder.isOnTheFly()));
  }

  private static boolean isSuperMethodParameterTypeIncompatible(@NotNull Function function, @NotNull Parameter parameter) {
    // Plain functions have no super methods, so they are never considered incompatible.
    Method method = ObjectUtils.tryCast(function, Method.class);
    if (method == null) return false;

    // The doc type is compared against each super parameter's declared type. For example, a doc
    // type of int against an untyped parent parameter (empty type) differs, so the parameter is
    // skipped.
    PhpType newType = parameter.getDocType();

    int index = ArrayUtil.indexOf(function.getParameters(), parameter);
    // A parameter missing from its function's list cannot be matched by position, so it is not
    // treated as incompatible.
    if (index < 0) return false;

    Ref<Boolean> result = new Ref<>(false);
    PhpClassHierarchyUtils.processSuperMethods(method, (superMethod, subClass, baseClass) -> {
      Parameter param = superMethod.getParameter(index);
      if (param != null && !param.getDeclaredType().equals(newType)) {
        result.set(true);
      }
      // Returning false stops the hierarchy walk at the first mismatch.
      return !result.get();
    });

    return result.get();
  }

  @Override
  protected @Nullable PhpLanguageLevel getMinimumSupportedLanguageLevel() {
    return PhpLanguageLevel.PHP700;
  }

  private static class PhpAddParamTypeQuickFix implements LocalQuickFix {
    @NotNull
    private final String myTypeHint;
    private final boolean myIsOnTheFly;

    private PhpAddParamTypeQuickFix(@NotNull String typeHint, boolean isOnTheFly) {
      myTypeHint = typeHint;
      myIsOnTheFly = isOnTheFly;
    }

    @Override
    public @Nls(capitalization = Nls.Capitalization.Sentence) @NotNull String getName() {
      return PhpBundle.message("quickfix.php.missing.param.type.description", myTypeHint);
    }

    @Override
    public @Nls(capitalization = Nls.Capitalization.Sentence) @NotNull String getFamilyName() {
      return PhpBundle.message("quickfix.php.missing.param.type.batch.description");
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      // The start element is the parameter registered in doCheck; anything else is ignored.
      Parameter updatingParameter = ObjectUtils.tryCast(descriptor.getStartElement(), Parameter.class);
      if (updatingParameter == null) return;

      Function function = PhpPsiUtil.getParentByCondition(updatingParameter, Function.class::isInstance);
      if (function == null) return;

      // Builds one info per parameter in index order, so positions stay aligned with the original
      // signature.
      var parametersInfo = EntryStream.of(function.getParameters())
        .mapKeyValue((index, parameter) -> createNewInfoOnlyForUpdatedParameter(updatingParameter, function, index, parameter))
        .toList();

      PhpMethodDescriptor methodDescriptor = new PhpMethodDescriptor(function);
      PhpReturnType returnType = function.getReturnType();

      // Passes the existing visibility, name and return type text, so only the parameter list
      // differs from the current signature.
      PhpChangeInfo changeInfo = new PhpChangeInfo(
        methodDescriptor,
        parametersInfo.toArray(EMPTY_ARRAY),
        methodDescriptor.getVisibility(),
        methodDescriptor.getName(),
        returnType != null ? returnType.getText() : null,
        null,
        false,
        true);

      PhpUpdateSignatureFromPhpDocQuickFix.changeFunctionSignature(function, changeInfo, myIsOnTheFly);
    }

    @Override
    public boolean startInWriteAction() {
      // The framework does not wrap this fix in a write action, so the signature change runs
      // without one.
      return false;
    }

    private static @NotNull PhpParameterInfo createNewInfoOnlyForUpdatedParameter(Parameter updatedParameter,
                                                                                  Function function,
                                                                                  Integer index,
                                                                                  Parameter parameter) {
      // Identity comparison: every other parameter is described from its existing element and
      // stays unchanged.
      if (parameter != updatedParameter) {
        return new PhpParameterInfo(index, parameter);
      }

      // Only the updated parameter's info is regenerated, from its own doc tag.
      var info = PhpUpdateSignatureFromPhpDocQuickFix.createParameterInfo(function, function.getParameters(), updatedParameter.getDocTag());
      return info;
    }

    /**
     * A typed empty array lets toArray produce a PhpParameterInfo[] for PhpChangeInfo.
     */
    private static final PhpParameterInfo[] EMPTY_ARRAY = new PhpParameterInfo[0];
  }
}
