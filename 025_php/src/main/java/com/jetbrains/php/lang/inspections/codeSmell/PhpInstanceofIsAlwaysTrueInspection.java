/*
 * Reports `$this instanceof X` inside a class when X matches the class or a class found while
 * walking its supertypes, and offers a fix that removes the now-constant check. The visitor
 * narrows binary expressions to that shape, skips closures whose `$this` may be rebound, then
 * walks the hierarchy. getFix first climbs the tree with computeTopmostExpressionWithConstantValue
 * to find the largest enclosing expression whose value is still fixed. getFixInternal then picks a
 * fix from that expression's parent: drop an `&&`/`||` operand, unwrap or delete an `if`, collapse
 * a ternary, turn a last `elseif` into `else`, or replace with a literal.
 */
package com.jetbrains.php.lang.inspections.codeSmell;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.LocalQuickFixOnPsiElement;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.util.IntentionFamilyName;
import com.intellij.codeInspection.util.IntentionName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ObjectUtils;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpClassHierarchyUtils;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessVariableInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpCallInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpAccessInstructionImpl;
import com.jetbrains.php.lang.annotator.PhpDeleteElementQuickFix;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.inspections.type.PhpExpressionAlwaysConstantInspection;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.ElseIf;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.If;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.ParenthesizedExpression;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.TernaryExpression;
import com.jetbrains.php.lang.psi.elements.UnaryExpression;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.elements.impl.PhpClassImpl;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;
import com.jetbrains.php.refactoring.unwrap.PhpIfUnwrapper;
import com.jetbrains.php.refactoring.unwrap.PhpUnwrapper;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

import static com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil.getAccessInstruction;
import static com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil.processSuccessors;
import static com.jetbrains.php.lang.PhpLangUtil.equalsClassNames;
import static com.jetbrains.php.lang.PhpLangUtil.equalsFunctionNames;
import static com.jetbrains.php.lang.PhpLangUtil.equalsVariableNames;
import static com.jetbrains.php.lang.PhpLangUtil.isFalse;
import static com.jetbrains.php.lang.PhpLangUtil.isThisReference;
import static com.jetbrains.php.lang.PhpLangUtil.isTrue;
import static com.jetbrains.php.lang.lexer.PhpTokenTypes.kwELSE;
import static com.jetbrains.php.lang.lexer.PhpTokenTypes.kwINSTANCEOF;
import static com.jetbrains.php.lang.lexer.PhpTokenTypes.opAND;
import static com.jetbrains.php.lang.lexer.PhpTokenTypes.opEQUAL;
import static com.jetbrains.php.lang.lexer.PhpTokenTypes.opIDENTICAL;
import static com.jetbrains.php.lang.lexer.PhpTokenTypes.opNOT;
import static com.jetbrains.php.lang.lexer.PhpTokenTypes.opNOT_EQUAL;
import static com.jetbrains.php.lang.lexer.PhpTokenTypes.opNOT_IDENTICAL;
import static com.jetbrains.php.lang.lexer.PhpTokenTypes.opOR;
import static com.jetbrains.php.lang.psi.PhpPsiUtil.isOfType;

/**
 * Local inspection whose visitor only reports; all PSI edits happen later in the nested quick-fix
 * classes when the user applies one.
 */
public class PhpInstanceofIsAlwaysTrueInspection extends PhpInspection {
  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, final boolean isOnTheFly) {
    return new PhpElementVisitor() {

      @Override
      public void visitPhpBinaryExpression(final BinaryExpression expression) {
        // Only `instanceof` expressions are of interest; every other binary operator returns at
        // once.
        if (expression.getOperationType() != kwINSTANCEOF) return;
        // tryCast gives null unless the left operand is a plain Variable, so `$this` reached
        // through any other expression is not checked.
        final Variable thisVariable = ObjectUtils.tryCast(expression.getLeftOperand(), Variable.class);
        if (!isThisReference(thisVariable)) return;
        final ClassReference classReference = ObjectUtils.tryCast(expression.getRightOperand(), ClassReference.class);
        if (classReference == null) return;
        final String fqn = classReference.getFQN();
        // Code outside any class has no containing class and cannot be judged, so it is skipped.
        final PhpClass containingClass = PhpClassImpl.getContainingClass(thisVariable);
        if (containingClass == null) return;
        final Function function = PhpPsiUtil.getParentByCondition(expression, Function.INSTANCEOF);
        // Inside a closure `$this` may end up bound to another object, so such closures are
        // skipped when canRebind finds a way the closure can escape.
        if (function != null && function.isClosure() && canRebind(function)) return;
        // A Ref is used because the lambda below cannot assign a local variable.
        final Ref<Boolean> alwaysInHierarchy = new Ref<>(Boolean.FALSE);
        // The processor returns false to stop at the first class whose FQN matches. Example: in
        // `class B extends A`, `$this instanceof A` finds A and is reported.
        PhpClassHierarchyUtils.processSupers(containingClass, true, true, superClass -> {
          if (equalsClassNames(((PhpClass)superClass).getFQN(), fqn)) {
            alwaysInHierarchy.set(true);
            return false;
          }
          return true;
        });

        if (alwaysInHierarchy.get()) {
          // The fix is computed with TRUE, the value the check is known to have.
          holder.registerProblem(expression, PhpBundle.message("instanceof.is.always.true", fqn, thisVariable.getText()),
                                 getFix(PhpExpressionAlwaysConstantInspection.ConstantValue.TRUE, expression));
        }
      }
    };
  }

  /**
   * Returns true when the closure is passed directly as a call argument, assigned to a target that
   * is not a plain variable, or assigned to a variable that usedAsFunctionCallArgument finds being
   * read or bound later.
   */
  private static boolean canRebind(Function closure) {
    PsiElement parent = closure.getParent();

    // The Function's parent must be the CLOSURE wrapper node; any other parent means the closure
    // cannot be rebound.
    if (!isOfType(parent, PhpElementTypes.CLOSURE)) return false;

    // The nearest enclosing call may be several levels up, so the check below requires the closure
    // wrapper itself to be one of its parameters, as in `array_map(function () {...}, $xs)`.
    FunctionReference parentFunctionCall = PhpPsiUtil.getParentByCondition(closure, FunctionReference.INSTANCEOF);
    if (parentFunctionCall != null) {
      if (ArrayUtil.find(parentFunctionCall.getParameters(), parent) >= 0) return true;
    }

    AssignmentExpression assignment = ObjectUtils.tryCast(parent.getParent(), AssignmentExpression.class);
    if (assignment != null) {
      // Only the right-hand side counts; the closure must be the assigned value, as in `$f =
      // function () {...};`.
      if (assignment.getValue() == parent) {
        Variable assignedVariable = ObjectUtils.tryCast(assignment.getVariable(), Variable.class);
        // Targets like `$this->f` or `$arr[0]` cannot be traced, so they are counted as
        // rebindable.
        if (assignedVariable == null) return true;

        return usedAsFunctionCallArgument(assignedVariable);
      }
    }

    return false;
  }

  /**
   * Walks control-flow successors from the assignment and returns true when the variable is next
   * read (plain or by reference) or used as the receiver of `bindTo`; a write to the same name
   * ends the search on that path.
   */
  private static boolean usedAsFunctionCallArgument(final @NotNull Variable variable) {
    PhpAccessVariableInstruction instruction = getAccessInstruction(variable, PhpAccessVariableInstruction.class);
    // Without a control-flow instruction nothing can be traced, and the closure is treated as not
    // rebindable.
    if (instruction == null) return false;
    final Ref<Boolean> usedAsArgument = Ref.create(Boolean.FALSE);

    processSuccessors(instruction, false, new PhpInstructionProcessor() {
      @Override
      public boolean processAccessVariableInstruction(PhpAccessVariableInstruction instruction) {
        if (equalsVariableNames(instruction.getVariableName(), variable.getName())) {
          PhpAccessInstruction.Access access = instruction.getAccess();
          // After a write the variable no longer holds this closure, so later reads are
          // irrelevant.
          if (access.isWrite()) return false;

          // The cast relies on access instructions being PhpAccessInstructionImpl; a read stops
          // the walk with a positive answer.
          if (((PhpAccessInstructionImpl)instruction).isReadOrReadRefAccessLocalAware()) {
            usedAsArgument.set(true);
            return false;
          }
        }

        return true;
      }

      @Override
      public boolean processPhpCallInstruction(PhpCallInstruction instruction) {
        MethodReference reference = ObjectUtils.tryCast(instruction.getFunctionReference(), MethodReference.class);
        // `$f->bindTo($obj)` rebinds the closure directly, so a `bindTo` call on the same variable
        // also counts.
        if (reference != null && equalsFunctionNames(reference.getName(), "bindTo")) {
          Variable classReference = ObjectUtils.tryCast(reference.getClassReference(), Variable.class);
          if (classReference != null && equalsVariableNames(classReference.getName(), variable.getName())) {
            usedAsArgument.set(true);
            return false;
          }
        }

        return true;
      }
    });

    return usedAsArgument.get();
  }

  /**
   * Widens the target first. Example: for `if (!($this instanceof A))` the climb passes the
   * parentheses and the `!`, giving FALSE for the negation; its parent is an `if` with no
   * branches, so the fix deletes the `if`.
   */
  public static LocalQuickFix getFix(PhpExpressionAlwaysConstantInspection.ConstantValue constantValue, final @NotNull PsiElement expression) {
    final Pair<PhpExpressionAlwaysConstantInspection.ConstantValue, PsiElement> pair = computeTopmostExpressionWithConstantValue(constantValue, expression, null);
    return getFixInternal(pair.first, pair.second);
  }

  @NotNull
  public static LocalQuickFix getFixInternal(PhpExpressionAlwaysConstantInspection.ConstantValue constantValue, final @NotNull PsiElement expression) {
    // The fix kind depends on the role the expression plays in its parent, checked in order below;
    // the first match wins.
    final PsiElement parent = expression.getParent();
    final boolean isTrue = constantValue == PhpExpressionAlwaysConstantInspection.ConstantValue.TRUE;
    if (parent instanceof BinaryExpression) {
      final IElementType type = ((BinaryExpression)parent).getOperationType();
      // A TRUE operand of `&&` or a FALSE operand of `||` does not affect the result, so only the
      // operand is removed. Example: `if ($this instanceof A && $x)` becomes `if ($x)`.
      if (type == opAND && isTrue ||
          type == opOR && constantValue == PhpExpressionAlwaysConstantInspection.ConstantValue.FALSE) {
        return new PhpDeleteBinaryOperandQuickFix(expression);
      }
    }

    // Only an `if` without `else`/`elseif` is unwrapped or deleted whole; with branches it falls
    // through to constant replacement.
    if (parent instanceof If && ((If)parent).getCondition() == expression && ((If)parent).getElseBranch() == null && ((If)parent).getElseIfBranches().length == 0) {
      return isTrue ? new PhpUnwrapQuickFix((If)parent) : new PhpDeleteElementQuickFix(parent, PhpBundle.message("delete.if"));
    }

    // A known condition selects one branch; isTrue tells the fix which one.
    if (parent instanceof TernaryExpression && ((TernaryExpression)parent).getCondition() == expression) {
      return new PhpReplaceTernaryWithTrueBranchQuickFix((TernaryExpression)parent, isTrue);
    }

    if (parent instanceof ElseIf) {
      final If parentIf = ObjectUtils.tryCast(parent.getParent(), If.class);
      // Only the last `elseif` before a missing `else` qualifies: TRUE turns it into `else`, FALSE
      // lets it be deleted.
      if (parentIf != null && parentIf.getElseBranch() == null && ArrayUtil.getLastElement(parentIf.getElseIfBranches()) == parent) {
        return isTrue ? new PhpReplaceLastElseIfWithElseQuickFix(parent) : new PhpDeleteElementQuickFix(parent, PhpBundle.message(
          "delete.elseif"));
      }
    }

    // Fallback for any other parent: replace the expression itself with the literal.
    return new PhpReplaceWithConstantQuickFix(expression, constantValue);
  }

  // Climbs up the tree while the parent's value is still determined, returning the topmost expression and its value
  static Pair<PhpExpressionAlwaysConstantInspection.ConstantValue, PsiElement> computeTopmostExpressionWithConstantValue(PhpExpressionAlwaysConstantInspection.ConstantValue value,
                                                                             PsiElement expression,
                                                                             PsiElement stopAt) {
    final PsiElement parent = expression.getParent();
    // A literal that isTrue or isFalse accepts overrides the incoming value, which is how sibling
    // operands evaluated with UNKNOWN get a known value.
    if (isTrue(expression)) {
      value = PhpExpressionAlwaysConstantInspection.ConstantValue.TRUE;
    }
    else if (isFalse(expression)) {
      value = PhpExpressionAlwaysConstantInspection.ConstantValue.FALSE;
    }

    // stopAt bounds the climb so the nested calls for a sibling operand or ternary branch never go
    // above the node being analysed.
    if (stopAt != null && (parent == stopAt || expression == stopAt)) {
      return Pair.create(value, expression);
    }

    // Parentheses do not change the value, so the climb passes through them.
    if (parent instanceof ParenthesizedExpression) {
      return computeTopmostExpressionWithConstantValue(value, parent, stopAt);
    }

    if (parent instanceof BinaryExpression) {
      final PsiElement leftOperand = ((BinaryExpression)parent).getLeftOperand();
      // When the expression is the right operand, the other operand is the left one.
      final PsiElement otherOperand = leftOperand == expression ? ((BinaryExpression)parent).getRightOperand() : leftOperand;
      // With stopAt set to the binary itself, this call returns at the stopAt check once the
      // operand's parent is that binary, so there only a literal true or false operand yields a
      // known value.
      final PhpExpressionAlwaysConstantInspection.ConstantValue constantValueOfOtherOperand = otherOperand != null
                                              ? computeTopmostExpressionWithConstantValue(PhpExpressionAlwaysConstantInspection.ConstantValue.UNKNOWN,
                                                                                          otherOperand, parent).first
                                              : PhpExpressionAlwaysConstantInspection.ConstantValue.UNKNOWN;

      final IElementType type = ((BinaryExpression)parent).getOperationType();

      // Short-circuit rule: a FALSE on either side makes the whole `&&` FALSE, whatever the other
      // side is.
      if (type == opAND && (value == PhpExpressionAlwaysConstantInspection.ConstantValue.FALSE || constantValueOfOtherOperand == PhpExpressionAlwaysConstantInspection.ConstantValue.FALSE)) {
        //x && false --> false
        //false && y --> false
        return computeTopmostExpressionWithConstantValue(PhpExpressionAlwaysConstantInspection.ConstantValue.FALSE, parent, stopAt);
      }
      if (type == opOR && (value == PhpExpressionAlwaysConstantInspection.ConstantValue.TRUE || constantValueOfOtherOperand == PhpExpressionAlwaysConstantInspection.ConstantValue.TRUE)) {
        //x || true --> true
        //true || y --> true
        return computeTopmostExpressionWithConstantValue(PhpExpressionAlwaysConstantInspection.ConstantValue.TRUE, parent, stopAt);
      }

      // Both sides share the same value, so the `&&` or `||` has it too. Example: value TRUE and a
      // literal `true` under `||` gives TRUE.
      if ((type == opOR || type == opAND) && value == constantValueOfOtherOperand) {
        return computeTopmostExpressionWithConstantValue(value, parent, stopAt);
      }

      // Comparisons against a known other side become constant. Example: value TRUE with `==
      // false` gives FALSE; with `!== false` it gives TRUE.
      if (constantValueOfOtherOperand != PhpExpressionAlwaysConstantInspection.ConstantValue.UNKNOWN) {
        final boolean equalValues = constantValueOfOtherOperand == value;
        final boolean equality = type == opEQUAL || type == opIDENTICAL;
        final boolean nonEquality = type == opNOT_EQUAL || type == opNOT_IDENTICAL;
        if (equality || nonEquality) {
          return computeTopmostExpressionWithConstantValue(equality && equalValues || (!equalValues && nonEquality) ? PhpExpressionAlwaysConstantInspection.ConstantValue.TRUE : PhpExpressionAlwaysConstantInspection.ConstantValue.FALSE,
                                                           parent, stopAt);
        }
      }
    }

    // Logical not: TRUE becomes FALSE, any other value becomes TRUE.
    if (parent instanceof UnaryExpression && isOfType(((UnaryExpression)parent).getOperation(), opNOT)) {
      return computeTopmostExpressionWithConstantValue(value == PhpExpressionAlwaysConstantInspection.ConstantValue.TRUE
                                                       ? PhpExpressionAlwaysConstantInspection.ConstantValue.FALSE
                                                       : PhpExpressionAlwaysConstantInspection.ConstantValue.TRUE,
                                                       parent, stopAt);
    }

    // Only when the expression is the ternary's condition: the value picks a branch, and the
    // ternary takes that branch's value.
    if (parent instanceof TernaryExpression && ((TernaryExpression)parent).getCondition() == expression) {
      PhpExpressionAlwaysConstantInspection.ConstantValue brenchConstantValue;
      if (value == PhpExpressionAlwaysConstantInspection.ConstantValue.TRUE) {
        final PhpPsiElement trueVariant = ((TernaryExpression)parent).getTrueVariant();
        // A missing true branch yields UNKNOWN, which stops the climb below.
        brenchConstantValue = trueVariant != null
                              ? computeTopmostExpressionWithConstantValue(PhpExpressionAlwaysConstantInspection.ConstantValue.UNKNOWN,
                                                                          trueVariant, parent).first
                              : PhpExpressionAlwaysConstantInspection.ConstantValue.UNKNOWN;
      }
      else {
        final PhpPsiElement falseVariant = ((TernaryExpression)parent).getFalseVariant();
        // A missing false branch yields UNKNOWN_BOOLEAN_VALUE instead, which is not UNKNOWN and so
        // lets the climb continue.
        brenchConstantValue = falseVariant != null
                              ? computeTopmostExpressionWithConstantValue(PhpExpressionAlwaysConstantInspection.ConstantValue.UNKNOWN,
                                                                          falseVariant, parent).first
                              : PhpExpressionAlwaysConstantInspection.ConstantValue.UNKNOWN_BOOLEAN_VALUE;
      }
      if (brenchConstantValue != PhpExpressionAlwaysConstantInspection.ConstantValue.UNKNOWN) {
        return computeTopmostExpressionWithConstantValue(brenchConstantValue, parent, stopAt);
      }
    }

    // No rule fixes the parent's value, so this expression is the topmost one and keeps the value
    // gathered so far.
    return Pair.create(value, expression);
  }

  /**
   * Replaces the enclosing binary expression with the operand that was not reported; the removed
   * operand's text is captured when the fix is built so its name can show it.
   */
  private static final class PhpDeleteBinaryOperandQuickFix extends LocalQuickFixOnPsiElement {
    private final String myText;

    private PhpDeleteBinaryOperandQuickFix(PsiElement expression) {
      super(expression);
      myText = expression.getText();
    }

    @Override
    public @IntentionName @NotNull String getText() {
      return getFamilyName();
    }

    @Override
    public void invoke(@NotNull Project project,
                       @NotNull PsiFile file,
                       @NotNull PsiElement startElement,
                       @NotNull PsiElement endElement) {
      // startElement is the reported operand, so its parent is the binary expression picked in
      // getFixInternal.
      final BinaryExpression expression = (BinaryExpression)startElement.getParent();
      final PsiElement elementToRemain = startElement == expression.getLeftOperand() ? expression.getRightOperand() : expression.getLeftOperand();
      // An incomplete expression with no other operand is left untouched.
      if (elementToRemain == null) return;

      expression.replace(elementToRemain);
    }

    @Override
    public @IntentionFamilyName @NotNull String getFamilyName() {
      return PhpBundle.message("quick.fix.delete", myText);
    }
  }

  /**
   * Replaces the reported expression with a literal built from the constant value.
   */
  private static final class PhpReplaceWithConstantQuickFix extends LocalQuickFixOnPsiElement {
    private final PhpExpressionAlwaysConstantInspection.ConstantValue myValue;

    private PhpReplaceWithConstantQuickFix(PsiElement element, PhpExpressionAlwaysConstantInspection.ConstantValue value) {
      super(element);
      myValue = value;
    }

    @Override
    public @Nls(capitalization = Nls.Capitalization.Sentence) @NotNull String getFamilyName() {
      return PhpBundle.message("php.replace.with", myValue.getPresentableName());
    }

    @Override
    public @IntentionName @NotNull String getText() {
      return getFamilyName();
    }

    @Override
    public void invoke(@NotNull Project project, @NotNull PsiFile file, @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
      // createPsi builds the literal node in the given project before the swap.
      startElement.replace(myValue.createPsi(project));
    }
  }

  /**
   * Removes an `if` whose condition is always true and keeps its body, delegating the edit to
   * PhpIfUnwrapper.
   */
  private static final class PhpUnwrapQuickFix extends LocalQuickFixOnPsiElement {
    private PhpUnwrapQuickFix(If anIf) {
      super(anIf);
    }

    @Override
    public @IntentionFamilyName @NotNull String getFamilyName() {
      return  PhpBundle.message("unwrap.if");
    }

    @Override
    public @IntentionName @NotNull String getText() {
      return getFamilyName();
    }

    @Override
    public void invoke(@NotNull Project project, @NotNull PsiFile file, @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
      new PhpIfUnwrapper().unwrapElement(startElement, new PhpUnwrapper.Context(true));
    }
  }

  /**
   * Replaces a ternary with one of its branches: the true branch when the flag is set, else the
   * false branch; the same flag fills the message argument.
   */
  private static class PhpReplaceTernaryWithTrueBranchQuickFix extends LocalQuickFixOnPsiElement {
    private final boolean myReplaceWithTrueBranch;

    protected PhpReplaceTernaryWithTrueBranchQuickFix(@NotNull TernaryExpression element, boolean trueBranch) {
      super(element);
      myReplaceWithTrueBranch = trueBranch;
    }

    @Override
    public @IntentionFamilyName @NotNull String getFamilyName() {
      return PhpBundle.message("intention.family.name.replace.ternary.expression.with.true.branch",
                               myReplaceWithTrueBranch ? "true" : "false");
    }

    @Override
    public @IntentionName @NotNull String getText() {
      return getFamilyName();
    }

    @Override
    public void invoke(@NotNull Project project, @NotNull PsiFile file, @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
      TernaryExpression ternaryExpression = (TernaryExpression)startElement;
      final PhpPsiElement trueVariant = myReplaceWithTrueBranch ? ternaryExpression.getTrueVariant() : ternaryExpression.getFalseVariant();
      // With a short ternary a branch may be absent, in which case nothing is replaced.
      if (trueVariant == null) return;

      ternaryExpression.replace(trueVariant);
    }
  }

  /**
   * Turns the last `elseif` of an `if` chain into a plain `else`, used when its condition is
   * always true.
   */
  private static class PhpReplaceLastElseIfWithElseQuickFix extends LocalQuickFixOnPsiElement {
    protected PhpReplaceLastElseIfWithElseQuickFix(@NotNull PsiElement element) {
      super(element);
    }

    @Override
    public @IntentionFamilyName @NotNull String getFamilyName() {
      return PhpBundle.message("intention.family.name.replace.elseif.with.else");
    }

    @Override
    public @IntentionName @NotNull String getText() {
      return getFamilyName();
    }

    @Override
    public void invoke(@NotNull Project project, @NotNull PsiFile file, @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
      // The enclosing `if` is looked up again from the element so the last `elseif` is taken from
      // the current tree.
      If anIf = PhpPsiUtil.getParentByCondition(startElement, false, If.class::isInstance);
      if (anIf == null) return;

      final ElseIf lastElseIf = ArrayUtil.getLastElement(anIf.getElseIfBranches());
      if (lastElseIf == null) return;

      final PhpPsiElement condition = lastElseIf.getCondition();
      // The condition's surrounding siblings, skipping whitespace, are taken as the opening and
      // closing parentheses to remove along with it.
      PsiElement openParen = PhpPsiUtil.getPrevSiblingIgnoreWhitespace(condition, true);
      PsiElement closeParen = PhpPsiUtil.getNextSiblingIgnoreWhitespace(condition, true);

      if (openParen == null || closeParen == null) return;

      // The condition and parentheses go first; then the leading `elseif` keyword is swapped for
      // an `else` token taken from a parsed dummy `if ($a) else {}` snippet.
      lastElseIf.deleteChildRange(openParen, closeParen);
      lastElseIf.getFirstChild().replace(PhpPsiElementFactory.createFromText(project, kwELSE, "if ($a) else {}"));
    }
  }
}
