/*
 * Compares the PHPDoc @param and @return tags of each function or method with its declared
 * signature, and reports duplicate tags, tags naming no parameter, and doc types that disagree
 * with declared or inferred types. The visitor passes functions and methods alike to
 * checkSignature. That method first keys the doc tags by parameter name through getNonGlobalTags,
 * then checks each parameter with the typesMatch family, and then checks the return tag with
 * returnTypesMatch. Type comparison is lenient: empty, mixed, equal, subtype, array element, bool
 * versus true/false, iterable and class-hierarchy cases all count as a match, and several rules
 * depend on the project's PHP language level. Problems carry shared quick-fix instances held in
 * static fields, including RemovePhpDocTagQuickFix, which deletes a tag and then the whole comment
 * if nothing is left.
 */
package com.jetbrains.php.lang.inspections.phpdoc;

import com.intellij.codeInsight.intention.LowPriorityAction;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.hash.LinkedHashMap;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.config.PhpLanguageFeature;
import com.jetbrains.php.lang.documentation.phpdoc.PhpDocUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.impl.tags.PhpDocTagImpl;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocParamTag;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocReturnTag;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocTag;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.impl.ParameterImpl;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class PhpDocSignatureInspection extends PhpInspection {
  static final UpdatePhpDocQuickFix UPDATE_PHP_DOC_QUICK_FIX = new UpdatePhpDocQuickFix();
  static final LocalQuickFix UPDATE_SIGNATURE_QUICK_FIX = new PhpUpdateSignatureFromPhpDocQuickFix();

  /**
   * Offers only the doc update, for cases where the signature cannot take the doc type.
   */
  private static final LocalQuickFix[] FIXES = new LocalQuickFix[]{UPDATE_PHP_DOC_QUICK_FIX};

  /**
   * Adds updating the signature from the doc, for cases where the doc type could be written into
   * the code.
   */
  private static final LocalQuickFix[] FIXES_WITH_SIGNATURE = new LocalQuickFix[]{UPDATE_PHP_DOC_QUICK_FIX,
    UPDATE_SIGNATURE_QUICK_FIX};

  /**
   * Literal true and false, so that a doc written with true/false is accepted against a declared
   * bool, and the reverse.
   */
  private static final PhpType TRUE_FALSE = PhpType.builder().add("true").add("false").build();

  @Override
  public @NotNull PsiElementVisitor buildVisitor(final @NotNull ProblemsHolder holder, final boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpFunction(final Function function) {
        final PhpDocComment docComment = function.getDocComment();
        if (docComment == null || docComment.hasInheritDocTag() || PhpDocUtil.hasOnlyNoInspectionTag(docComment)) {
          return;
        }
        checkSignature(docComment, function, holder, isOnTheFly);
      }

      @Override
      public void visitPhpMethod(final Method method) {
        // A Method is a Function, so methods get exactly the same check.
        visitPhpFunction(method);
      }
    };
  }

  private void checkSignature(final @NotNull PhpDocComment comment, final @NotNull Function function,
                              final ProblemsHolder holder, final boolean isOnTheFly) {
    final Parameter[] parameters = function.getParameters();
    // Tags come back keyed by resolved parameter name, and duplicates have already been reported
    // while building this map.
    final LinkedHashMap<String, PhpDocParamTag> paramTags = getNonGlobalTags(comment, function, holder);
    // Records every named parameter, so the loop after this one can find tags that match no
    // parameter.
    final Map<String, Parameter> parameterMap = new LinkedHashMap<>();
    for (final Parameter parameter : parameters) {
      final String name = parameter.getName();
      // Parameters with an empty name are neither recorded nor checked.
      if (StringUtil.isEmpty(name)) {
        continue;
      }
      parameterMap.put(name, parameter);
      if (!paramTags.containsKey(name)) {
        continue;
      }
      final PhpDocParamTag paramTag = paramTags.get(name);
      final PhpType docType = PhpDocUtil.getParamType(paramTag, function);
      // Taken when the doc has no usable type or the parameter already declares one; the else
      // branch below covers a typed doc on an untyped parameter.
      if (docType.isEmpty() || parameter.getTypeDeclaration() != null) {
        // A tag without a type next to a declared type adds nothing, so the fixes offered are to
        // update the doc or remove the tag.
        if (paramTag.getType().isEmpty() && parameter.getTypeDeclaration() != null) {
          holder.registerProblem(paramTag, PhpBundle.message("inspection.php.doc.signature.description5"),
                                 PhpDocSignatureInspection.UPDATE_PHP_DOC_QUICK_FIX,
                                 PhpDocSignatureInspection.RemovePhpDocTagQuickFix.REMOVE_PARAM_TAG);
        }
        else if (!typesMatch(parameter, paramTag, docType)) {
          // The signature fix is offered only when a parameter type string can be built from the
          // tag.
          final LocalQuickFix[] fixes = PhpUpdateSignatureFromPhpDocQuickFix.getParameterTypeString(function, paramTag) != null
                                        ? FIXES_WITH_SIGNATURE
                                        : FIXES;
          holder.registerProblem(paramTag, PhpBundle.message("inspection.php.doc.signature.description5"), fixes);
        }
      }
      else if (isOnTheFly) {
        holder.registerProblem(paramTag, PhpBundle.message("inspection.php.doc.signature.description5"),
                               ProblemHighlightType.INFORMATION, PhpDocSignatureInspection.UPDATE_SIGNATURE_QUICK_FIX);
      }
    }
    // Second pass: tag names with no parameter of that name, such as a tag left over after a
    // rename.
    for (String name : paramTags.keySet()) {
      if (!parameterMap.containsKey(name)) {
        holder.registerProblem(paramTags.get(name), PhpBundle.message("inspection.php.doc.signature.description3"),
                               PhpDocSignatureInspection.FIXES_WITH_SIGNATURE);
      }
    }
    final PhpDocReturnTag returnTag = comment.getReturnTag();
    if (returnTag == null) {
      return;
    }
    // A typed return tag on a function with no declared return type is only a hint to add it to
    // the signature, and only in the editor.
    if (!returnTag.getType().isEmpty() && function.getTypeDeclaration() == null) {
      if (!isOnTheFly) {
        return;
      }
      holder.registerProblem(returnTag, PhpBundle.message("inspection.php.doc.signature.description2"),
                             ProblemHighlightType.INFORMATION, PhpDocSignatureInspection.UPDATE_SIGNATURE_QUICK_FIX);
    }
    else if (!returnTypesMatch(returnTag, function)) {
      holder.registerProblem(returnTag, PhpBundle.message("inspection.php.doc.signature.description2"),
                             returnTag.getType().isEmpty()
                             ? new LocalQuickFix[]{PhpDocSignatureInspection.UPDATE_PHP_DOC_QUICK_FIX,
                               PhpDocSignatureInspection.RemovePhpDocTagQuickFix.REMOVE_RETURN_TAG}
                             : FIXES_WITH_SIGNATURE);
    }
  }

  /**
   * A variadic tag with no type matches only a parameter that also has no declared type; in every
   * other case the doc type is compared strictly with the parameter type.
   */
  public static boolean typesMatch(final Parameter parameter, final PhpDocParamTag paramTag, final PhpType paramDocType) {
    final boolean emptyPhpDocTagVariadic = paramTag.isVariadic() && PhpDocTagImpl.getTypeFromDeclaration(paramTag).isEmpty();
    return (!emptyPhpDocTagVariadic || ParameterImpl.getTypeFromDeclaration(parameter).isEmpty()) &&
           typesMatch(parameter.getProject(), paramDocType, PhpDocUtil.getParameterType(parameter));
  }

  private static LinkedHashMap<String, PhpDocParamTag> getNonGlobalTags(final PhpDocComment comment, final Function function,
                                                                        final ProblemsHolder holder) {
    LinkedHashMap<String, PhpDocParamTag> nonGlobalTags = new LinkedHashMap<>();
    int paramIndex = 0;
    for (PhpDocParamTag paramTag : comment.getParamTags()) {
      if (!paramTag.getName().equals("@global")) {
        String paramName = PhpDocUtil.getParamName(paramTag, function);
        if (paramName == null) {
          Parameter parameter = function.getParameter(paramIndex);
          paramName = parameter == null ? null : parameter.getName();
        }
        if (paramName != null && nonGlobalTags.put(paramName, paramTag) != null) {
          holder.registerProblem(paramTag, PhpBundle.message("inspection.php.doc.signature.description"), FIXES);
        }
        ++paramIndex;
      }
    }
    return nonGlobalTags;
  }

  static boolean typesMatch(final Project project, final PhpType docType, final PhpType paramType) {
    // Strict mode turns off acceptance of a doc type that is merely a subtype of the parameter
    // type.
    return typesMatch(project, docType, paramType, PhpIndex.getInstance(project), true);
  }

  private static boolean typesMatch(final @NotNull Project project, final @NotNull PhpType docType,
                                    final @NotNull PhpType paramType,
                                    final PhpIndex index, final boolean strict) {
    // Unknown parts are dropped, and so is null when the language level has no nullable types; if
    // nothing is left, any doc type matches.
    PhpType alteredParamType = paramType.filterUnknown();
    if (!PhpLanguageFeature.NULLABLES.isSupported(project)) alteredParamType = alteredParamType.filterNull();

    boolean unionTypesSupported = PhpLanguageFeature.UNION_TYPES.isSupported(project);

    // The first passing rule decides. For example, doc bool against a declared true matches
    // through TRUE_FALSE and BOOLEAN, and without union types a declared int against doc
    // int|string passes as a subtype.
    return alteredParamType.isEmpty() ||
           PhpType.intersects(PhpType.MIXED, alteredParamType) ||
           PhpType.intersects(PhpType.MIXED, docType) ||
           docType.equals(alteredParamType) ||
           !unionTypesSupported && PhpType.isSubType(alteredParamType, docType) ||
           !strict && PhpType.isSubType(docType, alteredParamType) ||
           areCompatibleAsArrayTypes(project, alteredParamType, docType, index, strict) ||
           areCompatibleAsArrayTypes(project, docType, alteredParamType, index, strict) ||
           PhpType.intersects(TRUE_FALSE, docType) && PhpType.intersects(PhpType.BOOLEAN, alteredParamType) ||
           PhpType.intersects(PhpType.BOOLEAN, docType) && PhpType.intersects(TRUE_FALSE, alteredParamType) ||
           PhpType.ITERABLE.equals(alteredParamType) && PhpType.ITERABLE.isConvertibleFrom(docType, index) ||
           isCompatibleByHierarchy(project, alteredParamType, docType);
  }

  public static boolean isCompatibleByHierarchy(@NotNull Project project,
                                                @NotNull PhpType declaredType,
                                                @NotNull PhpType docType) {
    // With union types the member counts must agree, so a declared int|string never matches a
    // single doc type. Otherwise every declared type must be a supertype, via findSuper, of at
    // least one globalized doc type.
    if (PhpLanguageFeature.UNION_TYPES.isSupported(project) && declaredType.size() != docType.size()) {
      return false;
    }
    Set<String> superTypes = declaredType.getTypes();
    Set<String> types = docType.global(project).getTypes();
    PhpIndex index = PhpIndex.getInstance(project);
    return ContainerUtil.and(superTypes, (superType) -> {
      return types.stream().anyMatch(c -> PhpType.findSuper(superType, c, index));
    });
  }

  private static boolean areCompatibleAsArrayTypes(@NotNull final Project project, @NotNull final PhpType type,
                                                   final PhpType docType, final PhpIndex index,
                                                   final boolean strict) {
    // Only plural doc types count. Against doc int[], a declared array matches at once, while a
    // declared plural such as string[] compares the element types int and string recursively. The
    // result comes from the first such pair, and later pairs are not tried.
    for (String t1 : type.getTypes()) {
      for (String t2 : docType.getTypes()) {
        if (PhpType.isPluralType(t2)) {
          if (PhpType.isArray(t1)) return true;

          if (PhpType.isPluralType(t1)) {
            return typesMatch(project, new PhpType().add(docType).elementType(), new PhpType().add(t1).elementType(), index, strict);
          }
        }
      }
    }

    return false;
  }

  static boolean returnTypesMatch(@NotNull PhpDocReturnTag tag, @NotNull Function function) {
    // An empty tag type never matches, which lets the caller treat a typeless @return as a
    // problem.
    PhpType tagType = tag.getGlobalType();
    if (tagType.isEmpty()) {
      return false;
    }

    Project project = function.getProject();
    // A tag type that the language level cannot declare as a return type is accepted as it stands.
    if (!isReturnTypeSupported(tagType, project)) {
      return true;
    }

    final PhpType declaredType = function.getDeclaredType().globalLocationAware(function);
    final PhpIndex index = PhpIndex.getInstance(project);
    if (!declaredType.isEmpty()) {
      // With union types the member counts must agree, as in isCompatibleByHierarchy.
      if (PhpLanguageFeature.UNION_TYPES.isSupported(project) && declaredType.size() != tagType.size()) {
        return false;
      }
      // Non-extendable primitives are compared non-strictly, so a doc type that is a subtype of
      // the declared type passes.
      if (tagType.isNotExtendablePrimitiveType()) {
        return typesMatch(project, tagType, declaredType, index, false);
      }

      return declaredType.isConvertibleFrom(tagType, PhpIndex.getInstance(project));
    }

    // With no declared type, the tag and the inferred type match if either converts to the other.
    PhpType inferredType = function.getInferredType().globalLocationAware(function);
    return tagType.isConvertibleFrom(inferredType, index) || inferredType.isConvertibleFrom(tagType, index);
  }

  public static boolean isReturnTypeSupported(final @NotNull PhpType type, final @NotNull Project project) {
    // Each check rejects a type that needs a language feature the project level does not support.
    if (PhpType.intersects(type, PhpType.OBJECT) && !PhpLanguageFeature.OBJECT_TYPE_HINT.isSupported(project)) {
      return false;
    }

    if (PhpType.intersects(type, PhpType.ITERABLE) && !PhpLanguageFeature.ITERABLE_TYPE_HINT.isSupported(project)) {
      return false;
    }

    if (PhpType.intersects(type, PhpType.NULL) && !PhpLanguageFeature.NULLABLES.isSupported(project)) {
      return false;
    }

    if (PhpType.intersects(type, PhpType.VOID) && !PhpLanguageFeature.RETURN_VOID.isSupported(project)) {
      return false;
    }

    // Without union types only one type, ignoring null, can be declared. When array is present,
    // the count is taken after filterPlurals instead.
    if (!PhpLanguageFeature.UNION_TYPES.isSupported(project)) {
      PhpType nonNullableType = type.filterNull();
      if (PhpType.intersects(PhpType.ARRAY, nonNullableType)) {
        return nonNullableType.filterPlurals().size() < 2;
      }
      return nonNullableType.size() < 2;
    }

    return true;
  }

  /**
   * The two shared instances differ only in the tag class, which picks the family name.
   */
  public static class RemovePhpDocTagQuickFix implements LocalQuickFix, LowPriorityAction {
    public static final RemovePhpDocTagQuickFix REMOVE_PARAM_TAG = new RemovePhpDocTagQuickFix(PhpDocParamTag.class);
    public static final RemovePhpDocTagQuickFix REMOVE_RETURN_TAG = new RemovePhpDocTagQuickFix(PhpDocReturnTag.class);

    private final Class<? extends PhpDocTag> myTagClass;

    private RemovePhpDocTagQuickFix(final Class<? extends PhpDocTag> tagClass) {
      myTagClass = tagClass;
    }

    @Override
    public @Nls(capitalization = Nls.Capitalization.Sentence) @NotNull String getFamilyName() {
      if (myTagClass == PhpDocParamTag.class) {
        return PhpBundle.message("quickfix.remove.phpdoc.param.tag");
      }
      else {
        return PhpBundle.message("quickfix.remove.phpdoc.return.tag");
      }
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      // The fix must be registered on a tag inside a doc comment. The comment is looked up before
      // deletion, because the deleted tag no longer sits in the tree.
      final PhpDocTag docTag = ObjectUtils.tryCast(descriptor.getPsiElement(), PhpDocTag.class);
      assert docTag != null;
      final PhpDocComment docComment = PsiTreeUtil.getParentOfType(docTag, PhpDocComment.class);
      assert docComment != null;
      ((PhpDocTagImpl)docTag).deleteWithLeadingAsterisk();

      // If removing the tag leaves the comment empty, the whole comment is deleted.
      if (PhpDocSignatureIsNotCompleteInspection.RemovePhpDocSignatureTagsQuickFix.isEmptyPhpDoc(docComment)) {
        docComment.delete();
      }
    }
  }
}
