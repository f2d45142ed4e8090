package com.jetbrains.php.lang.inspections.phpdoc;

import com.intellij.codeInsight.intention.LowPriorityAction;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.documentation.phpdoc.PhpDocUtil;
import com.jetbrains.php.lang.documentation.phpdoc.lexer.PhpDocTokenTypes;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.impl.tags.PhpDocTagImpl;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocParamTag;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocReturnTag;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocTag;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.PhpTypeDeclaration;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeSignatureKey;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpDocSignatureIsNotCompleteInspection extends PhpInspection {

  @Override
  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, final boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpMethod(Method method) {
        // Methods take the same path as plain functions, so both get one check.
        visitPhpFunction(method);
      }

      @Override
      public void visitPhpFunction(Function function) {
        PhpDocComment docComment = function.getDocComment();
        if (docComment == null || docComment.hasInheritDocTag() || PhpDocUtil.hasOnlyNoInspectionTag(docComment)) {
          return;
        }
        checkSignature(docComment, function, holder, isOnTheFly);
      }
    };
  }

  private static void checkSignature(PhpDocComment docComment, Function function, ProblemsHolder holder, boolean isOnTheFly) {
    PhpDocReturnTag returnTag = docComment.getReturnTag();

    boolean hasAllParamTags = hasAllParamTags(docComment, function);
    // A comment with enough @param tags and either a @return tag or no need for one is complete.
    if (hasAllParamTags && (returnTag != null || isReturnTagUnnecessary(function))) {
      return;
    }

    // ContainerUtil.all is true for an empty tag list, so a comment with no @param tags counts as
    // extending here.
    boolean paramTagsExtendInfo = ContainerUtil.all(docComment.getParamTags(), t -> isParameterExtendedByDocTag(function, t));
    boolean returnTagExtendInfo = isReturnTypeExtendedByDocTag(function, returnTag);
    // The return tag only matters when it exists and param tags are missing; for example, two of
    // three params tagged plus a @return that only repeats the declared type gives false, so the
    // remove fix is offered.
    boolean allTagsExtendInfo = paramTagsExtendInfo && (hasAllParamTags || returnTag == null || returnTagExtendInfo);

    // In batch runs a problem that would only be informational is not reported at all.
    if (allTagsExtendInfo && !isOnTheFly) {
      return;
    }

    ProblemHighlightType overriddenSeverity = allTagsExtendInfo
        ? ProblemHighlightType.INFORMATION
        : ProblemHighlightType.GENERIC_ERROR_OR_WARNING;
    List<LocalQuickFix> fixes = new ArrayList<>();
    fixes.add(PhpDocSignatureInspection.UPDATE_PHP_DOC_QUICK_FIX);
    if (!allTagsExtendInfo) {
      fixes.add(RemovePhpDocSignatureTagsQuickFix.INSTANCE);
    }
    registerProblem(docComment, holder, overriddenSeverity, fixes.toArray(LocalQuickFix.EMPTY_ARRAY));
  }

  private static boolean isParameterExtendedByDocTag(@NotNull Function function, @NotNull PhpDocParamTag paramTag) {
    // Any text after the tag, such as a description, counts as extra information.
    if (!paramTag.getTagValue().isEmpty()) {
      return true;
    }

    // The tag is matched to a parameter by name, ignoring case; a tag naming no parameter never
    // counts as extending.
    Parameter parameter = ContainerUtil.find(function.getParameters(), t -> t.getName().equalsIgnoreCase(paramTag.getVarName()));
    if (parameter == null) {
      return false;
    }

    return isExtended(parameter.getTypeDeclaration(), paramTag, function.getProject());
  }

  private static boolean isExtended(@Nullable PhpTypeDeclaration typeDeclaration, @NotNull PhpDocTag docTag, @NotNull Project project) {
    PhpType docType = docTag.getType();

    // Without a declared type, any documented type adds information.
    if (typeDeclaration == null) {
      return !docTag.getType().isEmpty();
    }
    if (docType.isEmpty()) {
      return false;
    }

    PhpType declarationType = typeDeclaration.getGlobalType();
    // Unresolved types cannot be compared directly, so special cases decide first; if none
    // applies, the comparison below runs.
    if (docType.hasUnresolved()) {
      if (hasNonPolymorphicUnresolvedTypes(docType)) return true;

      Collection<PhpReference> docTypes = PsiTreeUtil.getChildrenOfAnyType(docTag, PhpReference.class);

      // A doc type of $this is more specific than any declaration, so it always counts as
      // extending.
      if (docTypes.stream().anyMatch(t -> "$this".equalsIgnoreCase(t.getName()))) return true;
      if (docTypes.stream().anyMatch(t -> "static".equalsIgnoreCase(t.getName()))) {

        Collection<PhpReference> declarationTypes = PsiTreeUtil.getChildrenOfAnyType(typeDeclaration, PhpReference.class);
        // A doc type of static extends the declaration only when the declaration does not already
        // say static.
        if (!ContainerUtil.exists(declarationTypes, t -> "static".equalsIgnoreCase(t.getName()))) {
          return true;
        }
      }

      //do not indicate extended in other cases
    }
    // Both types are compared in global form; for example, a doc type int|null against a declared
    // int differs and counts as extending.
    return !declarationType.equals(docType.global(project));
  }

  private static boolean hasNonPolymorphicUnresolvedTypes(@NotNull PhpType type) {
    // Type strings starting with '#' are unresolved signatures; those signed as polymorphic class
    // are excluded, leaving only the others to force an extending result.
    return type.getTypes().stream().anyMatch(t -> StringUtil.startsWithChar(t, '#') && !PhpTypeSignatureKey.POLYMORPHIC_CLASS.isSigned(t));
  }


  private static boolean isReturnTypeExtendedByDocTag(@NotNull Function function, @Nullable PhpDocReturnTag returnTag) {
    if (returnTag == null) {
      return false;
    }
    if (!returnTag.getTagValue().isEmpty()) {
      return true;
    }

    Project project = function.getProject();
    return isExtended(function.getTypeDeclaration(), returnTag, project);
  }

  private static boolean hasAllParamTags(PhpDocComment docComment, Function function) {
    // check there are documentation PhpDocTags for all parameters
    long numberOfExistedPhpDocParams = ContainerUtil.count(docComment.getParamTags(), t -> !t.getName().equals("@global"));

    return numberOfExistedPhpDocParams >= function.getParameters().length;
  }

  private static boolean isReturnTagUnnecessary(@NotNull Function function) {
    // No return tag is needed for constructors, destructors, or functions whose inferred global
    // return type is empty or void.
    PhpType returnType = function.getInferredType().global(function.getProject());
    return isConstructor(function) || isDestructor(function) || returnType.isEmpty() || PhpType.VOID.equals(returnType);
  }

  private static boolean isConstructor(@NotNull Function function) {
    return function instanceof Method && ((Method)function).getMethodType(false) == Method.MethodType.CONSTRUCTOR;
  }

  private static boolean isDestructor(Function function) {
    return "__destruct".equalsIgnoreCase(function.getName());
  }

  private static void registerProblem(@NotNull PhpDocComment docComment,
                                      @NotNull ProblemsHolder holder,
                                      @NotNull ProblemHighlightType overriddenSeverity,
                                      LocalQuickFix... quickFixes) {
    // One problem is registered for each range given by getRangesToHighlight, all sharing the same
    // message, severity and fixes.
    for (TextRange range : PhpDocUtil.getRangesToHighlight(docComment)) {
      holder.registerProblem(docComment,
                             PhpBundle.message("inspection.php.doc.is.not.complete.inspection.display.name"),
                             overriddenSeverity,
                             range,
                             quickFixes);
    }
  }

  public static class RemovePhpDocSignatureTagsQuickFix implements LocalQuickFix, LowPriorityAction {
    public static final RemovePhpDocSignatureTagsQuickFix INSTANCE = new RemovePhpDocSignatureTagsQuickFix();

    @Nls(capitalization = Nls.Capitalization.Sentence)
    @NotNull
    @Override
    public String getFamilyName() {
      return PhpBundle.message("quickfix.remove.phpdoc.signature.tags");
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      // The problem is always registered on the doc comment itself, so the cast is expected to
      // succeed.
      PhpDocComment docComment = ObjectUtils.tryCast(descriptor.getPsiElement(), PhpDocComment.class);
      assert docComment != null;
      // If the comment no longer belongs to a function, the fix does nothing.
      Function function = ObjectUtils.tryCast(docComment.getOwner(), Function.class);
      if (function == null) {
        return;
      }

      PhpDocReturnTag returnTag = docComment.getReturnTag();
      if (returnTag != null && !isReturnTypeExtendedByDocTag(function, returnTag)) {
        removeTag(returnTag);
      }

      docComment.getParamTags().stream()
        .filter(p -> !isParameterExtendedByDocTag(function, p))
        .forEach(RemovePhpDocSignatureTagsQuickFix::removeTag);

      // If removing the tags left only delimiters and whitespace, the whole comment is deleted.
      if (isEmptyPhpDoc(docComment)) {
        docComment.delete();
      }
    }

    public static boolean isEmptyPhpDoc(@NotNull PhpDocComment docComment) {
      // processElements stops and returns false at the first element the predicate rejects, so the
      // result is true only when every element is the comment itself, whitespace, or a start, end
      // or leading-asterisk token.
      return PsiTreeUtil.processElements(docComment, c ->
        c instanceof PhpDocComment ||
        c instanceof PsiWhiteSpace ||
        PhpPsiUtil.isOfType(c, PhpDocTokenTypes.DOC_COMMENT_START, PhpDocTokenTypes.DOC_LEADING_ASTERISK, PhpDocTokenTypes.DOC_COMMENT_END)
      );
    }

    /**
     * The leading asterisk of the tag's line is deleted along with the tag.
     */
    private static void removeTag(@NotNull PhpDocTag tag) {
      ((PhpDocTagImpl)tag).deleteWithLeadingAsterisk();
    }
  }
}
