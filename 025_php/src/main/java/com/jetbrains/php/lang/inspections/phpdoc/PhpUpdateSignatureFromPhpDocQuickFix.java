/*
 * Rewrites a PHP function's signature so that it matches the function's PHPDoc comment. The new
 * signature covers the parameter list, parameter types, defaults, by-reference and variadic flags,
 * and the return type. doInvoke finds the doc comment from the caret or problem element, builds
 * one PhpParameterInfo per @param tag, and wraps them with the @return type into a PhpChangeInfo.
 * changeFunctionSignature then collects usages. When the parameter set or order changes and calls
 * exist, it either opens the change-signature dialog or does nothing; otherwise it applies the
 * change in a write action once the affected files are writable. Type hint strings for both
 * parameters and return come from getTypeString.
 */
package com.jetbrains.php.lang.inspections.phpdoc;

import com.intellij.codeInsight.FileModificationService;
import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.util.IntentionName;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.refactoring.changeSignature.ChangeSignatureProcessorBase;
import com.intellij.usageView.UsageInfo;
import com.intellij.util.ArrayUtil;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.config.PhpLanguageFeature;
import com.jetbrains.php.config.PhpProjectConfigurationFacade;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocType;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocParamTag;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocReturnTag;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocTag;
import com.jetbrains.php.lang.inspections.parameterCountMismatch.PhpChangeFunctionSignatureFromUsageQuickFix;
import com.jetbrains.php.lang.inspections.quickfix.PhpAddMethodDeclarationQuickFix;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.refactoring.changeSignature.PhpChangeInfo;
import com.jetbrains.php.refactoring.changeSignature.PhpChangeSignatureDialog;
import com.jetbrains.php.refactoring.changeSignature.PhpMethodDescriptor;
import com.jetbrains.php.refactoring.changeSignature.PhpParameterInfo;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpUpdateSignatureFromPhpDocQuickFix implements LocalQuickFix, IntentionAction {

  /**
   * Shared zero-length array given to toArray in createChangeInfo, so the info list becomes a
   * typed array.
   */
  private static final PhpParameterInfo[] EMPTY_ARRAY = new PhpParameterInfo[0];

  @Nls
  public static final String FIX_NAME = PhpBundle.message("update.signature.to.match.phpdoc.comment");

  @NotNull
  public static PhpParameterInfo createParameterInfo(Function function, Parameter[] parameters, PhpDocParamTag tag) {
    // Matches the parameter by identity of its doc tag. A tag with no matching parameter yields
    // null, which later produces a new-parameter info with index -1.
    Parameter parameter = ContainerUtil.find(parameters, given -> given.getDocTag() == tag);
    final PhpParameterInfo parameterInfo = createParameterInfo(parameters, parameter, tag);
    PhpType newType = getNewType(tag);
    PhpType defaultValueType = getDefaultValueType(parameter);
    // For a variadic tag the hint applies to each element, so a plural doc type is reduced to its
    // element type. The default type is reset to EMPTY so that it plays no part in the hint or the
    // default check.
    if (tag.isVariadic()) {
      newType = newType.unpluralize();
      defaultValueType = PhpType.EMPTY;
    }
    // Only an existing parameter has a default and a by-reference flag to carry over; a tag-only
    // parameter keeps neither.
    if (parameter != null) {
      parameterInfo.setInitializer(getNewDefaultValue(parameter, newType, defaultValueType));
      parameterInfo.setIsPassByRef(parameter.isPassByRef());
    }
    // If the doc type allows null but the project's language level lacks nullable types, the hint
    // is dropped entirely rather than written without null.
    if (tag.getType().isNullable() && !PhpProjectConfigurationFacade.getInstance(tag.getProject())
      .getLanguageLevel().hasFeature(PhpLanguageFeature.NULLABLES)
    ) {
      parameterInfo.setType(PhpType.EMPTY, "");
    }
    else {
      parameterInfo.setType(newType, getTypeString(function, newType, defaultValueType));
    }
    // The variadic flag always follows the tag, even when the current parameter differs.
    parameterInfo.setVariadic(tag.isVariadic());
    return parameterInfo;
  }

  @NotNull
  private static String getNewDefaultValue(@NotNull Parameter parameter,
                                           @NotNull PhpType newType,
                                           @NotNull PhpType defaultValueType) {
    // Keeps the current default only when its type fits the new type, either as a subtype or by
    // the inspection's matching rule. Otherwise the initializer becomes "", e.g. a string default
    // under a new int type is removed.
    if (!PhpType.isSubType(defaultValueType, newType) && !PhpDocSignatureInspection.typesMatch
      (parameter.getProject(), defaultValueType, newType)) {
      return "";
    }
    // A parameter without a default also yields "", the same as a discarded default.
    String s = Optional.ofNullable(parameter.getDefaultValue())
      .map(PsiElement::getText)
      .orElse("");
    return s;
  }

  @NotNull
  private static PhpType getDefaultValueType(@Nullable Parameter parameter) {
    // The type is inferred from the default value expression; with no parameter the type is EMPTY.
    PhpType type = parameter != null
                               ? new PhpType().add(parameter.getDefaultValue())
                               : PhpType.EMPTY;
    return type;
  }

  @NotNull
  public static PhpParameterInfo createParameterInfo(Parameter[] parameters, Parameter parameter, PhpDocParamTag tag) {
    // The index is the parameter's position in the current array, which lets the change processor
    // map old positions to new ones.
    if (parameter != null) {
      @NotNull
      PhpParameterInfo phpParameterInfo = new PhpParameterInfo(ArrayUtil.indexOf(parameters, parameter), parameter);
      return phpParameterInfo;
    }
    // Index -1 marks a parameter that is new to the signature, named after the tag's variable.
    return new PhpParameterInfo(-1, tag.getVarName());
  }

  @Nullable
  public static String getParameterTypeString(Function function, PhpDocTag tag) {
    // Uses the same identity match on the doc tag as createParameterInfo, so tags without a
    // parameter get no default type.
    final Parameter parameter = ContainerUtil.find(function.getParameters(), given -> given.getDocTag() == tag);
    PhpType defaultValueType = getDefaultValueType(parameter);
    PhpType type = getNewType(tag);
    // nullize turns an empty hint into null, so callers get null when no hint can be written.
    return StringUtil.nullize(getTypeString(function, type, defaultValueType));
  }

  @NotNull
  public static String getTypeString(@NotNull PsiElement place, @NotNull PhpType type, @NotNull PhpType defaultValueType) {
    // Decides whether the hint builder may emit a union hint or must fall back to a single type.
    boolean isUnionTypeSupported = PhpLanguageFeature.UNION_TYPES.isSupported(place.getProject());
    // Nearest scope for use imports, handed to the hint builder so class names are written
    // relative to it.
    @Nullable PhpPsiElement scope = PhpCodeInsightUtil.findScopeForUseOperator(place);

    // a null default value already allows null, so the hint does not need it
    PhpType typeWithoutDefaultValue = !PhpType.NULL.equals(defaultValueType) ? type : type.filterNull();
    String s = PhpAddMethodDeclarationQuickFix.createParameterTypeHint(place.getProject(),
                                                                       typeWithoutDefaultValue,
                                                                       scope,
                                                                       false,
                                                                       isUnionTypeSupported);
    return s;
  }

  @NotNull
  private static PhpType getNewType(@NotNull PhpDocTag tag) {
    // Starts from the tag's globally resolved type and keeps only the parts that can appear in a
    // parameter type hint.
    PhpType type = PhpAddMethodDeclarationQuickFix.collectSuitableForParameterTypeHint(tag.getProject(), tag.getGlobalType());
    return type;
  }

  @Override
  public boolean startInWriteAction() {
    // The write happens later inside WriteAction.run, after files are prepared and possibly after
    // a dialog is shown, so the fix must not start inside one.
    return false;
  }

  @Override
  @IntentionName
  @NotNull
  public String getText() {
    @IntentionName
    String name = this.getName();
    return name;
  }

  @NotNull
  @Override
  @Nls(capitalization = Nls.Capitalization.Sentence)
  public String getFamilyName() {
    @Nls(capitalization = Nls.Capitalization.Sentence)
    String s = FIX_NAME;
    return s;
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, PsiFile file) {
    // Always offered; doInvoke simply returns when no doc comment, function or parameter list can
    // be found.
    return true;
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, PsiFile file) throws IncorrectOperationException {
    // A non-null editor makes changeFunctionSignature treat the call as interactive, so the dialog
    // may be shown.
    doInvoke(editor, file.findElementAt(editor.getCaretModel().getOffset()));
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    final PsiElement element = descriptor.getStartElement();
    // With no editor the call counts as on-the-fly, so a change that needs the dialog is silently
    // skipped.
    doInvoke(null, element);
  }

  private void doInvoke(@Nullable Editor editor, PsiElement element) {
    PhpDocComment docComment = getDocComment(element);
    if (docComment == null) {
      return;
    }
    // The doc comment may belong to something other than a function, e.g. a field; such owners are
    // ignored.
    Function function = ObjectUtils.tryCast(docComment.getOwner(), Function.class);
    if (function == null) {
      return;
    }
    // Null only when the function itself has no doc comment.
    final List<PhpParameterInfo> parametersInfos = createParametersInfosFromDocComment(function);
    if (parametersInfos == null) {
      return;
    }
    PhpChangeInfo changeInfo = createChangeInfo(docComment, function, parametersInfos);
    changeFunctionSignature(function, changeInfo, editor == null);
  }

  public static void changeFunctionSignature(@NotNull Function function,
                                             @NotNull PhpChangeInfo changeInfo,
                                             boolean isOnFly) {
    // A null usage collection stops the fix before anything is changed.
    final Collection<UsageInfo> usages = PhpChangeFunctionSignatureFromUsageQuickFix.getUsages(function.getProject(), changeInfo);
    if (usages == null) {
      return;
    }
    // In tests, conflicts reported by extensions are joined with ", " into an exception, so a test
    // fails instead of proceeding past them.
    if (ApplicationManager.getApplication().isUnitTestMode()) {
      MultiMap<PsiElement, String> conflicts = MultiMap.create();
      ChangeSignatureProcessorBase.collectConflictsFromExtensions(new Ref<>(usages.toArray(UsageInfo.EMPTY_ARRAY)), conflicts, changeInfo);
      if (!conflicts.isEmpty()) {
        throw new RuntimeException(String.join(", ", conflicts.values()));
      }
    }
    // When calls exist and parameters were added, removed or reordered, call sites would need new
    // arguments. The change is therefore never applied directly: an interactive call opens the
    // dialog prefilled with the new parameters, and an on-the-fly call does nothing.
    if (!usages.isEmpty() && changeInfo.isParameterSetOrOrderChanged()) {
      if (!isOnFly) {
        PhpChangeSignatureDialog dialog = new PhpChangeSignatureDialog(function.getProject(),
                                                                       new PhpMethodDescriptor(function),
                                                                       PhpPsiUtil.getChildByCondition(function, ParameterList.INSTANCEOF));
        dialog.setParameterInfos(Arrays.asList(changeInfo.getNewParameters()));
        dialog.show();
      }
      return;
    }
    // Applies the change only if the declaring file and every file holding a usage can be made
    // writable.
    if (prepareFilesForWriting(function, usages)) {
      WriteAction.run(() -> ChangeSignatureProcessorBase.doChangeSignature(changeInfo,
                                                                           usages.toArray(
                                                                             UsageInfo.EMPTY_ARRAY)));
    }
  }

  private static boolean prepareFilesForWriting(@NotNull Function function, @NotNull Collection<UsageInfo> usages) {
    // Usages with no element or file are skipped, and distinct asks each file once. allMatch stops
    // at the first file that cannot be prepared.
    return FileModificationService.getInstance().prepareFileForWrite(function.getContainingFile()) &&
           usages.stream().map(UsageInfo::getElement).filter(Objects::nonNull).map(PsiElement::getContainingFile).filter(Objects::nonNull)
             .distinct().allMatch(f -> FileModificationService.getInstance().prepareFileForWrite(f));
  }

  /**
   * An element inside a doc comment selects that comment; otherwise the enclosing function's
   * comment is used; null when neither exists.
   */
  private static PhpDocComment getDocComment(PsiElement element) {
    PhpDocComment docComment = PhpPsiUtil.getParentByCondition(element, false, PhpDocComment.INSTANCEOF);
    if (docComment != null) {
      return docComment;
    }
    Function function = PhpPsiUtil.getParentByCondition(element, false, Function.INSTANCEOF);
    if (function == null) {
      return null;
    }
    return function.getDocComment();
  }

  @Nullable
  public List<PhpParameterInfo> createParametersInfosFromDocComment(Function function) {
    final Parameter[] parameters = function.getParameters();

    PhpDocComment comment = function.getDocComment();
    if (comment == null) {
      return null;
    }
    // One info per @param tag, in tag order, so the new parameter order follows the doc. A
    // parameter with no @param tag has no entry in the list.
    return ContainerUtil.map(comment.getParamTags(), tag -> createParameterInfo(function, parameters, tag));
  }

  @NotNull
  public PhpChangeInfo createChangeInfo(PhpDocComment docComment, Function function, List<PhpParameterInfo> parametersInfos) {
    PhpMethodDescriptor methodDescriptor = new PhpMethodDescriptor(function);
    PhpDocReturnTag tag = docComment.getReturnTag();

    String returnTypeText = getReturnTypeText(function, methodDescriptor, tag);

    // Visibility and name are carried over unchanged from the current function; only the
    // parameters and return type come from the doc.
    return new PhpChangeInfo(methodDescriptor, parametersInfos.toArray(EMPTY_ARRAY), methodDescriptor.getVisibility(),
                             methodDescriptor.getName(), returnTypeText, null, false, false);
  }

  @Nullable
  protected String getReturnTypeText(Function function, PhpMethodDescriptor originalMethodDescriptor, PhpDocReturnTag tag) {
    // Without a @return tag the current return type text is kept as it is.
    if (tag == null)
      return originalMethodDescriptor.getReturnTypeText();

    PhpType newType = getReturnType(tag);
    // An EMPTY default type means null is never filtered out of a return hint; an empty hint
    // becomes null.
    return StringUtil.nullize(getTypeString(function, newType, PhpType.EMPTY));
  }

  @NotNull
  private static PhpType getReturnType(@NotNull PhpDocReturnTag tag) {
    // Only direct PhpDocType children of the tag are read, one per listed type.
    List<PhpDocType> phpDocTypes = StreamEx.of(tag.getChildren()).select(PhpDocType.class).collect(Collectors.toList());
    PhpType result = new PhpType();
    boolean isMixedTypeHintSupported = PhpLanguageFeature.MIXED_TYPE_HINT.isSupported(tag.getProject());
    boolean isStaticTypeHintSupported = PhpLanguageFeature.STATIC_RETURN_TYPE_HINT.isSupported(tag.getProject());
    boolean isObjectTypeHintSupported = PhpLanguageFeature.OBJECT_TYPE_HINT.isSupported(tag.getProject());
    for (PhpDocType docType : phpDocTypes) {
      // Mixed on a supporting language level replaces the whole result, discarding types gathered
      // so far, e.g. "int|mixed" gives mixed.
      if (isMixedTypeHintSupported && PhpType.intersects(docType.getType(), PhpType.MIXED)) {
        PhpType type = PhpType.MIXED;
        return type;
      }
      else if (isObjectTypeHintSupported && PhpType.intersects(docType.getType(), PhpType.OBJECT)) {
        result.add(PhpType.OBJECT);
      }
      else if (isStaticTypeHintSupported && "static".equalsIgnoreCase(docType.getText())) {
        result.add("static");
      }
      else if ("self".equalsIgnoreCase(docType.getText()) || "parent".equalsIgnoreCase(docType.getText())) {
        result.add(docType.getText());
      }
      else {
        // Any other type uses its global form with unknown parts removed; if nothing is left, the
        // result stays empty and no hint is written.
        result.add(docType.getGlobalType().filterUnknown());
      }
    }
    return result;
  }

}
