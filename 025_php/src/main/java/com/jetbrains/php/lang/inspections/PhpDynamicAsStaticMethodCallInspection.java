/*
 * Flags calls written with static syntax (Class::method()) that resolve to a non-static method,
 * and offers a quick fix that rewrites them as instance calls. The visitor skips references in
 * trait use rules and unnamed references. Outside a static method it also skips calls through
 * parent, static or self, and calls made from the declaring class or one of its subclasses; inside
 * a static method none of these exemptions apply. When the class type has __callStatic, a separate
 * message is used, and it is reported only if isShowForMagic allows it. The quick fix climbs from
 * the highlighted name to the member reference and hands it to doFix.
 */
package com.jetbrains.php.lang.inspections;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpClassHierarchyUtils;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.lang.inspections.quickfix.PhpQuickFixBase;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.parser.PhpStubElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.MemberReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.NotNull;

/**
 * Inspects dynamic calls of class members as a static one:
 *<p>
 * class A {
 *   private function func() {...};
 * }
 *<p>
 * A::func();   // <-- inspection warning on this statement
 */
public class PhpDynamicAsStaticMethodCallInspection extends PhpStaticVsDynamicInspectionBase {
  /**
   * One fix instance is shared by every registered problem; its name is also exposed through
   * MAKE_CALL_DYNAMIC_FIX_NAME.
   */
  private static final LocalQuickFix MAKE_CALL_DYNAMIC_FIX = new MakeCallDynamicQuickFix();

  public static final String MAKE_CALL_DYNAMIC_FIX_NAME = MAKE_CALL_DYNAMIC_FIX.getName();

  @Override
  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpMethodReference(MethodReference methodReference) {
        // Method references inside a trait use rule name methods instead of calling them, so they
        // are not checked.
        if (PhpPsiUtil.isOfType(methodReference.getParent(), PhpStubElementTypes.TRAIT_USE_RULE)) {
          return;
        }

        String methodName = methodReference.getName();
        if (methodName == null) {
          return;
        }

        if (methodReference.isStatic()) {
          PsiReference reference = methodReference.getReference();

          if (reference != null) {
            PsiElement resolvedElement = reference.resolve();

            if (resolvedElement instanceof Method && !((Method)resolvedElement).isStatic()) {
              // The search stops at the enclosing class, so a method of some outer scope is never
              // taken as the caller's context.
              Method method = PhpPsiUtil.getParentByCondition(methodReference, true, Method.INSTANCEOF, PhpClass.INSTANCEOF);

              if (method == null || !method.isStatic()) {
                PhpExpression classReference = methodReference.getClassReference();
                if (classReference == null) return;

                String classReferenceName = classReference.getName();
                // These keywords are left alone here because the relative form keeps the current
                // object context.
                if ("parent".equals(classReferenceName) || "static".equals(classReferenceName) || "self".equals(classReferenceName)) {
                  return;
                }

                PhpClass referringClass = PsiTreeUtil.getParentOfType(methodReference, PhpClass.class);
                PhpClass declaringClass = ((Method)resolvedElement).getContainingClass();
                if (referringClass != null && declaringClass != null) {
                  // Calling an inherited instance method with Class:: syntax from the same class
                  // or a subclass keeps $this, so it is not reported.
                  if (declaringClass.equals(referringClass) || PhpClassHierarchyUtils.isSuperClass(declaringClass, referringClass, false)) {
                    return;
                  }
                }
              }

              Project project = methodReference.getProject();
              // This runs even for calls from static methods, where no class-reference check was
              // made above, so the class reference is read here again and checked for null.
              PhpExpression callClassReference = methodReference.getClassReference();
              if (callClassReference == null) return;
              PhpType type = callClassReference.getGlobalType();

              // The class reference's global type is checked for __callStatic, which would handle
              // a static-style call to this name.
              boolean hasMagic = PhpCodeInsightUtil.hasMagicMethod(type, PhpIndex.getInstance(project), "__callStatic");
              if (hasMagic) {
                if (isShowForMagic()) {
                  holder.registerProblem(methodReference.getNameNode().getPsi(), PhpBundle.message("inspection.dynamic.method.called.as.static.problem.magic"), getMagicHighlightType(), MAKE_CALL_DYNAMIC_FIX);
                }
              }
              else {
                holder.registerProblem(methodReference.getNameNode().getPsi(), PhpBundle.message("inspection.dynamic.method.called.as.static.problem"), MAKE_CALL_DYNAMIC_FIX);
              }
            }
          }
        }
      }
    };
  }

  public static class MakeCallDynamicQuickFix extends PhpQuickFixBase {
    @NotNull
    @Override
    public String getFamilyName() {
      String familyName = PhpBundle.message("make.call.dynamic.quick.fix.family.name");
      return familyName;
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      // The descriptor holds the name node, so the search climbs to the enclosing member reference
      // and stops at the statement boundary.
      MemberReference methodReference = PhpPsiUtil.getParentByCondition(descriptor.getPsiElement(), false, MemberReference.INSTANCEOF, Statement.INSTANCEOF);
      if (methodReference == null || !doFix(project, methodReference)) {
        showErrorMessage(project, PhpBundle.message("quickfix.can.not.find.static.method.reference"), methodReference);
      }
    }

    public static boolean doFix(@NotNull Project project, @NotNull MemberReference methodReference) {
      PhpExpression classReference = methodReference.getClassReference();
      PsiElement arrow = PhpPsiElementFactory.createArrow(project);

      PsiElement scopeResolution = PhpPsiUtil.getChildOfType(methodReference, PhpTokenTypes.SCOPE_RESOLUTION);
      if (scopeResolution == null) {
        showErrorMessage(project, PhpBundle.message("quickfix.can.not.find.static.method.reference"), methodReference);
        return false;
      }

      // The class is resolved before anything is replaced, so an unresolvable class leaves the
      // code untouched and returns false, and applyFix then shows its error.
      if (classReference instanceof ClassReference && !(((ClassReference)classReference).resolve() instanceof PhpClass)) {
        return false;
      }

      // For a non-ClassReference qualifier such as a variable, only the operator changes, so
      // $x::f() becomes $x->f().
      scopeResolution.replace(arrow);

      if (classReference instanceof ClassReference) {
        PsiElement resolve = ((ClassReference)classReference).resolve();
        if (resolve instanceof PhpClass) {
          // The class name is written relative to the call's namespace, so A::func() in the same
          // namespace becomes (new A)->func().
          String name = new PhpType().add(resolve).toStringRelativized(methodReference.getNamespaceName());
          PhpPsiElement expression = PhpPsiElementFactory.createPhpPsiFromText(project, PhpElementTypes.PARENTHESIZED_EXPRESSION, "(new " + name + ")");
          classReference.replace(expression);
        }
      }

      return true;
    }
  }
}
