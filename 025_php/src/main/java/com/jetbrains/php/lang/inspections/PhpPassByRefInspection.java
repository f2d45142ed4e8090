/*
 * Reports PHP expressions that are used where a reference is needed but cannot hold one. It checks
 * three places: arguments passed to by-reference parameters of function calls, method calls and
 * `new` expressions; right-hand sides of `=&` assignments; and `return` values in functions
 * declared to return by reference. For calls, the visitor first collects suspicious argument
 * positions through canBePassByReference and resolves the callee only when at least one exists. It
 * then pairs arguments with parameters by position. Each problem offers a fix that removes the
 * `&`, and in on-the-fly mode also an introduce-variable fix.
 */
package com.jetbrains.php.lang.inspections;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiEditorUtil;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.refactoring.RefactoringBundle;
import com.intellij.util.ObjectUtils;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpWorkaroundUtil;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ArrayAccessExpression;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.MemberReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.NewExpression;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.elements.ParameterListOwner;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReturn;
import com.jetbrains.php.lang.psi.elements.TernaryExpression;
import com.jetbrains.php.lang.psi.elements.UnaryExpression;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;
import com.jetbrains.php.refactoring.introduce.PhpIntroduceBaseHandler;
import com.jetbrains.php.refactoring.introduce.introduceVariable.PhpIntroduceVariableHandler;

import gnu.trove.TIntHashSet;

import java.util.function.Supplier;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpPassByRefInspection extends PhpInspection {
  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, boolean isOnTheFly) {
    // The anonymous visitor captures holder and isOnTheFly, so every problem it registers goes to
    // the same holder and gets fixes chosen by the same mode.
    return new PhpElementVisitor() {
      @Override
      public void visitPhpFunctionCall(final FunctionReference reference) {
        // Resolution is wrapped in a Supplier so checkCall can skip it entirely when every
        // argument can be passed by reference.
        checkCall(reference, () -> (Function)reference.resolve());
      }

      @Override
      public void visitPhpMethodReference(final MethodReference reference) {
        checkCall(reference, () -> (Function)reference.resolve());
      }

      @Override
      public void visitPhpNewExpression(final NewExpression expression) {
        // A `new` expression is checked against the constructor that resolveNewExpression finds,
        // so `new C(1)` is reported when C's constructor takes `&$x`.
        checkCall(expression, () -> resolveNewExpression(expression));
      }

      @Override
      public void visitPhpAssignmentExpression(AssignmentExpression assignmentExpression) {
        // Only `=&` assignments are checked; for a plain `=` the value's kind does not matter.
        if (PhpWorkaroundUtil.isAssignByReference(assignmentExpression)) {
          PhpPsiElement value = assignmentExpression.getValue();
          if (value != null && !canBePassByReference(value)) {
            holder
              .registerProblem(value, PhpBundle.message("inspection.message.only.variables.can.be.passed.by.reference"),
                               amendExtractVariableFix(PhpRemoveRefFromAssignmentQuickFix.INSTANCE, isOnTheFly));
          }
        }
      }

      @Override
      public void visitPhpReturn(PhpReturn returnStatement) {
        // The nearest enclosing Function decides the rule; a `return` outside any function, or in
        // one not declared with `&`, is ignored.
        Function f = PhpPsiUtil.getParentByCondition(returnStatement, Function.INSTANCEOF);
        if (f == null || !f.isReturningByReference()) {
          return;
        }
        PsiElement argument = returnStatement.getArgument();
        if (argument != null && !canBePassByReference(argument)) {
          holder.registerProblem(argument, PhpBundle.message("inspection.php.pass.by.ref.description"),
                                 amendExtractVariableFix(new PhpRemoveRefFromFunctionDeclarationQuickFix(f.getName()), isOnTheFly));
        }
      }

      // The class reference may resolve straight to a Method, which is used as is, or to a
      // PhpClass whose constructor is taken. The result is null when nothing resolves or the class
      // has no constructor, and checkCall then reports nothing.
      private @Nullable Method resolveNewExpression(@NotNull NewExpression expression) {
        ClassReference classReference = expression.getClassReference();
        if (classReference == null) {
          return null;
        }
        PsiElement resolve = classReference.resolve();
        if (resolve == null) {
          return null;
        }
        return resolve instanceof Method
               ? (Method)resolve
               : (resolve instanceof PhpClass && resolve.isValid() ? ((PhpClass)resolve).getConstructor() : null);
      }

      // For `foo(1, $x)` with `function foo(&$a, $b)`, the index set is {0}; both parameters are
      // matched, and only parameter 0 is by-reference, so `1` is reported.
      private void checkCall(@NotNull ParameterListOwner reference, @NotNull Supplier<Function> functionSupplier) {
        PsiElement[] arguments = reference.getParameters();
        // Computed from the arguments alone, before any resolution, so the common case of
        // all-variable arguments costs no resolve.
        TIntHashSet cantBePassedByReferenceArguments = collectCantBePassedByReferencesArgumentsIndices(arguments);
        if (cantBePassedByReferenceArguments.isEmpty()) {
          return;
        }
        Function function = functionSupplier.get();
        if (function != null) {
          String fqn = function.getFQN();
          // The callee is identified by fully-qualified name, so only the global built-ins are
          // excluded, not same-named functions in a namespace.
          if (fqn.equals("\\array_multisort") || fqn.equals("\\extract")) {
            return; // these built-ins are not checked
          }
        }

        Parameter[] parameters;
        if (function != null) {
          parameters = function.getParameters();
        }
        else {
          // An unresolved callee yields no parameters, which makes length zero and suppresses all
          // reports for that call.
          parameters = Parameter.EMPTY_ARRAY;
        }
        // Arguments beyond the declared parameter count are never checked; with 3 arguments and 2
        // parameters, only indices 0 and 1 are examined.
        int length = Math.min(parameters.length, arguments.length);
        for (int i = 0; i < length; i++) {
          if (cantBePassedByReferenceArguments.contains(i)) {
            Parameter parameter = parameters[i];

            if (parameter.isPassByRef()) {
              holder.registerProblem(arguments[i], PhpBundle.message("inspection.message.only.variables.can.be.passed.by.reference"),
                                     amendExtractVariableFix(new PhpRemovePassByRefFromParameterQuickFix(parameter.getName()), isOnTheFly));
            }
          }
        }
      }
    };
  }


  /**
   * The introduce-variable fix needs an editor (see PhpExtractVariableQuickFix), so batch runs get
   * only the given fix.
   */
  private static LocalQuickFix @NotNull [] amendExtractVariableFix(LocalQuickFix fix, boolean isOnTheFly) {
    return isOnTheFly ? new LocalQuickFix[]{fix, PhpExtractVariableQuickFix.INSTANCE} : new LocalQuickFix[]{fix};
  }

  /**
   * Returns the positions of arguments that cannot carry a reference. An argument that is itself
   * an `=&` assignment is never added, whatever its value.
   */
  private static @NotNull TIntHashSet collectCantBePassedByReferencesArgumentsIndices(PsiElement @NotNull [] arguments) {
    TIntHashSet cantBePassedByReferenceArguments = new TIntHashSet(arguments.length);
    for (int i = 0; i < arguments.length; i++) {
      PsiElement argument = arguments[i];
      if ((!(argument instanceof AssignmentExpression) || !PhpWorkaroundUtil.isAssignByReference((AssignmentExpression)argument)) &&
          !canBePassByReference(argument)) {
        cantBePassedByReferenceArguments.add(i);
      }
    }
    return cantBePassedByReferenceArguments;
  }

  /**
   * Decides whether an expression can be bound to a reference. Null or empty elements and spread
   * arguments (`...$a`) count as passable, so nothing is reported for them. Unary and ternary
   * expressions, null-safe member access, field references and calls have their own rules below.
   * Everything else passes only if it is a Variable, a NewExpression or an ArrayAccessExpression.
   */
  public static boolean canBePassByReference(@Nullable PsiElement parameter) {
    if (parameter == null || parameter.getTextLength() <= 0) {
      return true;
    }

    if (PhpPsiUtil.isOfType(parameter.getPrevSibling(), PhpTokenTypes.opVARIADIC)) {
      return true; // spread argument (...$a)
    }

    if (parameter instanceof UnaryExpression) {
      PsiElement operation = ((UnaryExpression)parameter).getOperation();
      IElementType elementType = PsiUtilCore.getElementType(operation);
      // `clone` and `@` pass. `++`/`--` pass only when the operator is the first child, i.e.
      // prefix form: `++$i` passes, `$i++` does not.
      return elementType == PhpTokenTypes.kwCLONE ||
             elementType == PhpTokenTypes.opSILENCE ||
             ((elementType == PhpTokenTypes.opDECREMENT || elementType == PhpTokenTypes.opINCREMENT) &&
              operation == parameter.getFirstChild());
    }
    if (parameter instanceof TernaryExpression) {
      TernaryExpression ternaryExpression = (TernaryExpression)parameter;
      PsiElement trueVariant = ternaryExpression.getTrueVariant();
      PsiElement falseVariant = ternaryExpression.getFalseVariant();
      // Both branches must pass, checked recursively: `$c ? $a : $b` passes, `$c ? $a : 1` fails
      // on `1`. A missing branch is null and counts as passable.
      return canBePassByReference(trueVariant) && canBePassByReference(falseVariant);
    }
    if (parameter instanceof MemberReference) {
      // Any `?->` access fails immediately, before the field and call rules below are consulted.
      if (((MemberReference)parameter).hasNullSafeDereference()) {
        return false;
      }
    }
    if (parameter instanceof FieldReference) {
      FieldReference fieldReference = (FieldReference)parameter;
      // A non-constant field access such as `$o->p`, or a constant reached through a dynamic
      // reference type, passes. Other constant accesses fall through to the final type check.
      if (!fieldReference.isConstant() || fieldReference.getReferenceType().isDynamic()) {
        return true;
      }
    }
    if (parameter instanceof FunctionReference) {
      // Unresolved calls pass, to avoid reporting what cannot be checked. Otherwise a single
      // candidate that returns by reference is enough, so with two candidate definitions, one with
      // `function &f()`, the call passes.
      ResolveResult[] elements = ((FunctionReference)parameter).multiResolve(false);
      if (elements.length == 0) {
        return true;
      }

      final StreamEx<Function> functionStream = StreamEx.of(elements).map(ResolveResult::getElement).select(Function.class);
      return functionStream.anyMatch(Function::isReturningByReference);
    }

    return parameter instanceof Variable
           || parameter instanceof NewExpression
           || parameter instanceof ArrayAccessExpression;
  }

  /**
   * Removes `&` from the callee's parameter at the position of the flagged argument; the stored
   * name is used only for the displayed fix text.
   */
  private static final class PhpRemovePassByRefFromParameterQuickFix implements LocalQuickFix {
    private final String myParameterName;

    private PhpRemovePassByRefFromParameterQuickFix(String name) { myParameterName = name; }

    @Override
    public @Nls(capitalization = Nls.Capitalization.Sentence) @NotNull String getFamilyName() {
      return PhpBundle.message("php.remove.pass.by.ref.from.parameter.quick.fix.family.name");
    }

    @Override
    public @Nls(capitalization = Nls.Capitalization.Sentence) @NotNull String getName() {
      return PhpBundle.message("remove.from.the.parameter.0", myParameterName);
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      // The descriptor keeps only the flagged argument, so its position is recomputed from the
      // enclosing argument list.
      ParameterList parameterList = PhpPsiUtil.getParentByCondition(descriptor.getStartElement(), ParameterList.INSTANCEOF);
      if (parameterList == null) {
        return;
      }
      int index = PhpWorkaroundUtil.getArgumentIndex(descriptor.getStartElement(), parameterList);
      if (index < 0) return;
      // The fix changes code only when the argument list's parent is a FunctionReference; any
      // other parent ends the fix with no change.
      FunctionReference call = ObjectUtils.tryCast(parameterList.getParent(), FunctionReference.class);
      if (call == null) return;
      Function resolve = ObjectUtils.tryCast(call.resolve(), Function.class);
      if (resolve == null) return;
      Parameter parameter = resolve.getParameter(index);
      // The `&` marker is a direct child token of the Parameter; if the parameter or token is
      // absent, nothing is changed.
      PsiElement passByRefToken = parameter != null ? PhpPsiUtil.getChildOfType(parameter, PhpTokenTypes.opBIT_AND) : null;
      if (passByRefToken != null) {
        passByRefToken.delete();
      }
    }
  }

  /**
   * Stateless, so one shared instance serves every problem.
   */
  private static class PhpExtractVariableQuickFix implements LocalQuickFix {
    private static final LocalQuickFix INSTANCE = new PhpExtractVariableQuickFix();

    @Override
    public @Nls(capitalization = Nls.Capitalization.Sentence) @NotNull String getFamilyName() {
      return RefactoringBundle.message("introduce.variable.title");
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      PsiElement element = descriptor.getStartElement();
      // The refactoring works through an editor, so with no editor showing the element the fix
      // does nothing.
      Editor editor = PsiEditorUtil.findEditor(element);
      if (editor == null) return;
      PhpIntroduceVariableHandler handler = new PhpIntroduceVariableHandler();
      // If the handler rejects the chosen expression, its exception is caught and the fix ends
      // without changing the code.
      try {
        handler.invoke(handler.getIntroduceContext(editor, element));
      }
      catch (PhpIntroduceBaseHandler.RefactoringErrorException e) {
      }
    }
  }

  /**
   * Turns the flagged `=&` into a plain `=` by replacing the operator token of the nearest
   * enclosing assignment.
   */
  private static class PhpRemoveRefFromAssignmentQuickFix implements LocalQuickFix {
    static final LocalQuickFix INSTANCE = new PhpRemoveRefFromAssignmentQuickFix();

    @Override
    public @Nls(capitalization = Nls.Capitalization.Sentence) @NotNull String getFamilyName() {
      return PhpBundle.message("php.remove.ref.from.assignment.quick.fix.family.name");
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      AssignmentExpression assignmentExpression = PhpPsiUtil.getParentByCondition(descriptor.getStartElement(), AssignmentExpression.INSTANCEOF);
      PsiElement refAssignment = assignmentExpression != null ? PhpPsiUtil.getChildOfType(assignmentExpression, PhpTokenTypes.tsASGN_OPS) : null;
      if (refAssignment != null) {
        // A real `=` token is taken from a parsed throwaway statement `$a = $b`, since replace
        // needs an existing PSI element.
        PsiElement assignToken = PhpPsiUtil.getChildOfType(PhpPsiElementFactory.createStatement(project, "$a = $b").getFirstPsiChild(), PhpTokenTypes.opASGN);
        // The parsed statement always contains an `=` operator, so a null here would mean the
        // factory parsed it differently.
        assert assignToken != null;
        refAssignment.replace(assignToken);
      }
    }
  }

  /**
   * Removes the `&` that makes a function return by reference; the stored name is used only in the
   * fix's display text.
   */
  private static final class PhpRemoveRefFromFunctionDeclarationQuickFix implements LocalQuickFix {
    private final String myFunctionName;

    private PhpRemoveRefFromFunctionDeclarationQuickFix(String functionName) { myFunctionName = functionName; }

    @Override
    public @Nls(capitalization = Nls.Capitalization.Sentence) @NotNull String getName() {
      return PhpBundle.message("remove.from.function.0.declaration", myFunctionName);
    }

    @Override
    public @Nls(capitalization = Nls.Capitalization.Sentence) @NotNull String getFamilyName() {
      return PhpBundle.message("php.remove.ref.from.function.declaration.quick.fix.family.name");
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      Function f = PhpPsiUtil.getParentByCondition(descriptor.getStartElement(), Function.INSTANCEOF);
      if (f == null) return;
      // The first `&` child of the Function is its by-reference return marker; the flagged return
      // value itself is left untouched.
      PsiElement passByRefToken = PhpPsiUtil.getChildOfType(f, PhpTokenTypes.opBIT_AND);
      if (passByRefToken != null) {
        passByRefToken.delete();
      }
    }
  }
}
