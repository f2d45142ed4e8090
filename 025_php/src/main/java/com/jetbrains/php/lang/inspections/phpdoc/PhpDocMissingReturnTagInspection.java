/*
 * Reports PHPDoc comments on functions and methods that document parameters but lack an @return
 * tag, when the inferred return type is non-empty, not void, and cannot instead go into a native
 * return type declaration. The visitor checks the doc comment first, then the function kind, then
 * the inferred type. It registers one problem per highlight range, each with two fixes: one
 * inserts an @return tag built from the inferred type, and the other runs a signature update.
 * Method visits are routed through the same function check.
 */
package com.jetbrains.php.lang.inspections.phpdoc;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.util.InspectionMessage;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpClassHierarchyUtils;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.lang.documentation.phpdoc.PhpDocUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocReturnTag;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.inspections.quickfix.PhpAddTagBaseQuickFix;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;
import com.jetbrains.php.refactoring.changeSignature.PhpMethodDescriptor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Deprecated
public class PhpDocMissingReturnTagInspection extends PhpInspection {

  private static final AddReturnTagQuickFix ADD_RETURN_TAG_QUICK_FIX = new AddReturnTagQuickFix();
  private static final LocalQuickFix REMOVE_RETURN_TYPE_CHANGE_SIGNATURE = new PhpUpdateSignatureFromPhpDocQuickFix() {
    @Nullable
    @Override
    protected String getReturnTypeText(Function function, PhpMethodDescriptor originalMethodDescriptor, PhpDocReturnTag tag) {
      if (tag == null) {
        return "";
      }
      return super.getReturnTypeText(function, originalMethodDescriptor, tag);
    }
  };

  /**
   * Both fixes are attached to every registered problem, in this order.
   */
  private static final LocalQuickFix[] FIXES = {ADD_RETURN_TAG_QUICK_FIX, REMOVE_RETURN_TYPE_CHANGE_SIGNATURE};

  @NotNull
  @Override
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpFunction(Function function) {
        final PhpDocComment docComment = function.getDocComment();
        if ((docComment == null) ||
            ((function instanceof Method) && docComment.hasInheritDocTag()) ||
            PhpDocUtil.hasOnlyNoInspectionTag(docComment)) {
          return;
        }

        final PhpDocReturnTag returnTag = docComment.getReturnTag();
        // An existing tag, a comment with no @param tags, a constructor or a destructor all end
        // the check. Because of the @param condition, a comment holding only a description is
        // never reported.
        if ((returnTag != null) ||
            docComment.getParamTags().isEmpty() ||
            ((function instanceof Method) && (isConstructor((Method)function) || isDestructor(function)))) {
          return;
        }

        final PhpType functionType = PhpDocUtil.getReturnType(function);
        // If the type could be written as a native return type instead, nothing is reported here.
        if (isPossibleToInsertToReturnTypeDeclaration(function, functionType)) {
          return;
        }

        // filterUnknown drops unresolved parts first, so a type made of void plus unknown pieces
        // still counts as void and is skipped.
        if (functionType.isEmpty() || PhpType.VOID.equals(functionType.filterUnknown())) {
          return;
        }

        for (TextRange range : PhpDocUtil.getRangesToHighlight(docComment)) {
          holder.registerProblem(docComment, range, getMessage(), FIXES);
        }
      }

      @Override
      public void visitPhpMethod(Method method) {
        visitPhpFunction(method);
      }
    };
  }

  private static boolean isPossibleToInsertToReturnTypeDeclaration(@NotNull Function function, @NotNull PhpType type) {
    Project project = function.getProject();
    if (!PhpLanguageLevel.current(project).isAtLeast(PhpLanguageLevel.PHP700)) {
      return false;
    }
    if (!PhpDocSignatureInspection.isReturnTypeSupported(type, project)) {
      return false;
    }
    if (function instanceof Method && hasSuperMethodWithReturnDocTagType((Method)function)) {
      return false;
    }
    return true;
  }

  private static boolean hasSuperMethodWithReturnDocTagType(@NotNull Method method) {
    // The Ref lets the lambda write the outcome. Returning false from the processor stops the
    // walk, so the result is true at the first match and false if nothing matched or there are no
    // super methods.
    Ref<Boolean> result = new Ref<>(false);
    // stops at the first super method whose @return tag declares a type
    PhpClassHierarchyUtils.processSuperMethods(method, (superMethod, subClass, baseClass) -> {
      PhpDocComment docComment = ((Method)superMethod).getDocComment();
      result.set(docComment != null && docComment.getReturnTag() != null && !docComment.getReturnTag().getDocType().isEmpty());
      return !result.get();
    });
    return result.get();
  }

  private static boolean isDestructor(Function function) {
    // Matches by name, ignoring case as PHP does for method names, so __DESTRUCT is also caught.
    return "__destruct".equalsIgnoreCase(function.getName());
  }

  private static boolean isConstructor(Method function) {
    return function.getMethodType(false) == Method.MethodType.CONSTRUCTOR;
  }

  @InspectionMessage
  private static String getMessage() {
    return PhpBundle.message("inspection.doc.missing.return.tag.problem");
  }

  private static class AddReturnTagQuickFix extends PhpAddTagBaseQuickFix<Function> {

    @Override
    @NotNull
    protected String getTagName() {
      return "@return";
    }

    @Override
    @NotNull
    public Function getOwner(@NotNull PsiElement element) {
      // The cast relies on problems being registered on the doc comment itself, whose owner is the
      // checked function.
      Function owner = (Function)((PhpDocComment)element).getOwner();
      return owner;
    }

    @NotNull
    @Override
    protected PhpDocComment getDocComment(@NotNull PsiElement element) {
      return (PhpDocComment)element;
    }

    @Override
    @NotNull
    public PsiElement getTag(@NotNull Project project, @NotNull Function owner, @NotNull PsiElement element) {
      // The tag is made by parsing a whole throwaway doc comment and pulling out its return tag.
      // For an inferred int the text is a comment containing "* @return int". Class names are
      // presented against the owner's use-statement scope.
      final PhpType returnType = PhpDocUtil.getReturnType(owner);
      final String typePresentation = PhpDocUtil.getTypePresentation(project, returnType, PhpCodeInsightUtil.findScopeForUseOperator(owner));
      final String docComment = "/**" + "\n"
                                + "* @return " + typePresentation + "\n"
                                + "*/";
      return PhpPsiElementFactory.createFromText(project, PhpDocReturnTag.class, docComment);
    }
  }
}
