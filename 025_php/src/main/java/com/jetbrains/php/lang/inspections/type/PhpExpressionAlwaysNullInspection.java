/*
 * Reports PHP expressions whose global type is exactly null: the argument of a return statement
 * and the object or class part of method and field references. Every candidate goes through check,
 * which drops calls, member accesses, assignments and constants, requires the null type, and then
 * skips variables that may be bound by reference or whose local declarations could still supply
 * other values. For a null-safe access such as $a?->foo(), the whole access is reported. Other
 * class references are reported alone, without a fix. Returned values get a fix that replaces them
 * with null.
 */
package com.jetbrains.php.lang.inspections.type;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.util.ObjectUtils;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.codeInsight.PhpScopeHolder;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessVariableInstruction;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.ConstantReference;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.MemberReference;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpReturn;
import com.jetbrains.php.lang.psi.elements.PhpStaticStatement;
import com.jetbrains.php.lang.psi.elements.PhpTypedElement;
import com.jetbrains.php.lang.psi.elements.PhpUseList;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.elements.impl.MemberReferenceImpl;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.Collection;
import java.util.HashSet;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class PhpExpressionAlwaysNullInspection extends PhpInspection {
  /**
   * Fix array shared by every report on a non-class-reference value; it holds only the
   * replace-with-null fix.
   */
  private static final LocalQuickFix[] FIXES = {PhpReplaceWithNullQuickFix.INSTANCE};

  @Override
  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, final boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpReturn(final PhpReturn returnStatement) {
        // The nearest enclosing Function decides, so a return inside a by-reference function is
        // never inspected.
        if (insideReturnByReferenceFunction(returnStatement)) return;
        // A bare return or a non-typed argument gives null here, which check ignores.
        final PhpTypedElement value = ObjectUtils.tryCast(returnStatement.getArgument(), PhpTypedElement.class);
        check(value);
      }

      private void check(final PhpTypedElement value) {
        // Calls, member accesses, assignments and constant references are never reported, even
        // when their type is null.
        if (value == null || value instanceof FunctionReference || value instanceof MemberReference ||
            value instanceof AssignmentExpression || value instanceof ConstantReference) {
          return;
        }

        // The cheap type test runs first; isAmbiguousVariable does control-flow and resolve work.
        if (alwaysNull(value) && !isAmbiguousVariable(value)) {
          final PsiElement parent = value.getParent();
          // True when value is the left-hand object of its parent access, e.g. $a in $a->foo() or
          // $a?->foo().
          final boolean isClassReference = parent instanceof MemberReferenceImpl && ((MemberReferenceImpl)parent).getClassReference() == value;
          // With $a always null, $a?->foo() itself evaluates to null, so the parent access is
          // reported and the fix replaces all of it.
          if (isClassReference && ((MemberReferenceImpl)parent).isNullSafeDereference()) {
            holder.registerProblem(parent, PhpBundle.message("inspection.php.expression.always.null.description"),
                                   PhpReplaceWithNullQuickFix.INSTANCE);
          }
          else {
            holder.registerProblem(value, PhpBundle.message("inspection.php.expression.always.null.description"),
                                   isClassReference ? LocalQuickFix.EMPTY_ARRAY : FIXES);
          }
        }
      }

      @Override
      public void visitPhpMethodReference(MethodReference reference) {
        // check returns early when the class reference is null.
        check(reference.getClassReference());
      }

      @Override
      public void visitPhpFieldReference(FieldReference reference) {
        check(reference.getClassReference());
      }
    };
  }

  /**
   * Only variables can be ambiguous: those seen as referenced by control flow, or whose
   * declarations could hold a non-null value.
   */
  private static boolean isAmbiguousVariable(PhpTypedElement value) {
    return value instanceof Variable && (isReferenced((Variable)value) || resolvedToAmbiguousDeclaration((Variable)value, new HashSet<>()));
  }

  public static boolean insideReturnByReferenceFunction(PhpReturn returnStatement) {
    final Function function = PhpPsiUtil.getParentByCondition(returnStatement, Function.INSTANCEOF);
    return function != null && function.isReturningByReference();
  }

  private static boolean alwaysNull(final PhpTypedElement value) {
    // Exact equality, so a union such as int|null does not count as always null.
    return value.getGlobalType().equals(PhpType.NULL);
  }

  private static boolean resolvedToAmbiguousDeclaration(final @NotNull Variable argument, final Collection<Variable> visited) {
    // The visited set stops cycles through closure use lists, and meeting a variable again is
    // treated as ambiguous.
    if (! visited.add(argument)) return true;

    for (PhpNamedElement resolved : argument.resolveLocal()) {
      // A variable imported through a closure use list is followed to its outer declarations
      // recursively.
      if (resolved instanceof Variable && resolved.getParent() instanceof PhpUseList &&
          resolvedToAmbiguousDeclaration((Variable)resolved, visited))
      {
        return true;
      }
      // A parameter whose default is null can still receive another value from a caller.
      if (resolved instanceof Parameter && PhpLangUtil.isNull(((Parameter)resolved).getDefaultValue())) return true;
      final AssignmentExpression assignment = PhpPsiUtil.getParentByCondition(resolved, AssignmentExpression.INSTANCEOF);
      if (assignment == null) continue;
      // A static variable initialised to null keeps whatever value earlier calls stored.
      if (PhpPsiUtil.getParentByCondition(assignment, PhpStaticStatement.class::isInstance) != null) return true;
      // A value copied from a field is treated as ambiguous.
      if (assignment.getValue() instanceof FieldReference) return true;
    }
    return false;
  }

  private static boolean isReferenced(final @NotNull Variable argument) {
    final PhpAccessVariableInstruction instruction = PhpControlFlowUtil.getAccessInstruction(argument, PhpAccessVariableInstruction.class);
    // With no access instruction found, the variable is treated as referenced, so it is not
    // reported.
    if (instruction == null) return true;
    final PhpScopeHolder scopeHolder = PhpPsiUtil.getScopeHolder(argument);
    // A missing scope holder also counts as referenced.
    return scopeHolder == null || PhpControlFlowUtil.isReferenced(scopeHolder, instruction);
  }

  private static class PhpReplaceWithNullQuickFix implements LocalQuickFix {
    private static final LocalQuickFix INSTANCE = new PhpReplaceWithNullQuickFix();

    @Nls(capitalization = Nls.Capitalization.Sentence)
    @NotNull
    @Override
    public String getFamilyName() {
      return PhpBundle.message("php.replace.with.null.quick.fix.family.name");
    }

    @Override
    public void applyFix(@NotNull final Project project, @NotNull final ProblemDescriptor descriptor) {
      // The start element is whatever was registered: the variable itself or the whole null-safe
      // member access.
      descriptor.getStartElement().replace(PhpPsiElementFactory.createConstantReference(project, "null"));
    }
  }
}
