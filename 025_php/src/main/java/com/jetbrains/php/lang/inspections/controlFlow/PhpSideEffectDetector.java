/*
 * Decides whether a PHP PSI element may have side effects by walking its subtree with a visitor,
 * and leans toward "may" whenever it is unsure. Each call to process pushes a frame set to true
 * onto a shared boolean stack. Visit methods for constructs they accept as harmless reset that
 * frame to false and then walk the children, each in its own frame. A frame left true stays on the
 * stack. The public canContainSideEffect entries build a visitor in global mode (project-wide
 * resolution) or local mode, run one walk, and answer true if any frame on the stack is true.
 */
package com.jetbrains.php.lang.inspections.controlFlow;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.util.containers.BooleanStack;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpClassHierarchyUtils;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessVariableInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpEntryPointInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpAccessVariableInstructionImpl;
import com.jetbrains.php.lang.PhpArrayOffsetMethodsReferenceContributor;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpNoReturnProvider;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ArrayAccessExpression;
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression;
import com.jetbrains.php.lang.psi.elements.ArrayHashElement;
import com.jetbrains.php.lang.psi.elements.ArrayIndex;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.ClassConstantReference;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.Constant;
import com.jetbrains.php.lang.psi.elements.ConstantReference;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.Global;
import com.jetbrains.php.lang.psi.elements.Include;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.MultiassignmentExpression;
import com.jetbrains.php.lang.psi.elements.NewExpression;
import com.jetbrains.php.lang.psi.elements.ParenthesizedExpression;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpEchoStatement;
import com.jetbrains.php.lang.psi.elements.PhpEval;
import com.jetbrains.php.lang.psi.elements.PhpExit;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpIsset;
import com.jetbrains.php.lang.psi.elements.PhpMatchArm;
import com.jetbrains.php.lang.psi.elements.PhpMatchExpression;
import com.jetbrains.php.lang.psi.elements.PhpPrintExpression;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.PhpReturn;
import com.jetbrains.php.lang.psi.elements.PhpStaticStatement;
import com.jetbrains.php.lang.psi.elements.PhpThrowExpression;
import com.jetbrains.php.lang.psi.elements.PhpUnset;
import com.jetbrains.php.lang.psi.elements.PhpYield;
import com.jetbrains.php.lang.psi.elements.SelfAssignmentExpression;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.StatementWithArguments;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.elements.TernaryExpression;
import com.jetbrains.php.lang.psi.elements.UnaryExpression;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.elements.impl.ArrayCreationExpressionImpl;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpTriviallyPureFunctionsIndex;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("StaticPseudoFunctionalStyleMethod")
public class PhpSideEffectDetector {
  /**
   * Fully qualified name of the attribute that hasPureAttribute looks for; a function carrying it
   * is accepted as pure by isPure without any other check.
   */
  public static final String PURE_ATTRIBUTE_FQN = "\\JetBrains\\PhpStorm\\Pure";
  public static final int VERSION = 16;

  /**
   * Its visit methods work on the frame that process pushed for the element being visited. A child
   * that may have side effects leaves its true frame on the stack, so the verdict reaches the
   * caller without any return value.
   */
  private static class MyVisitor extends PhpElementVisitor {
    /**
     * True for project-wide analysis: references use multiResolve and global types, and the
     * trivially-pure index and the no-return provider are consulted. False limits the analysis to
     * resolveLocal, local types and standard pure functions.
     */
    final private boolean myGlobal;
    /**
     * When true, a write to any local variable counts as changing program state. When false, only
     * superglobals, static fields and fields reached through objects not freshly created count.
     */
    final private boolean myLocalScopeIsPartOfProgramState;

    /**
     * Shared by the whole walk, so an element reached a second time is not visited again and its
     * frame stays true.
     */
    final private Collection<PsiElement> visited = new HashSet<>();
    /**
     * Incremented for every process call and decremented only when a frame ends false, so it
     * tracks the nesting depth while the walk is still clean.
     */
    private int depth = 0;
    /**
     * One entry per process call that has not closed clean; true means the element may have side
     * effects.
     */
    final private BooleanStack myCanContainSideEffect = new BooleanStack();

    private MyVisitor(boolean global, boolean localScopeIsPartOfProgramState) {
      myGlobal = global;
      myLocalScopeIsPartOfProgramState = localScopeIsPartOfProgramState;
    }

    /**
     * Replaces the current frame instead of pushing a new one, so it must be called from a visit
     * method, after process has pushed that frame.
     */
    private void notContainSideEffects() {
      myCanContainSideEffect.pop();
      myCanContainSideEffect.push(false);
    }

    /**
     * Used when a construct whose children are clean can still run code itself, as with offset
     * reads on ArrayAccess objects.
     */
    private void containSideEffects() {
      myCanContainSideEffect.pop();
      myCanContainSideEffect.push(true);
    }

    @Override
    public void visitPhpStringLiteralExpression(StringLiteralExpression expression) {
      notContainSideEffects();
    }

    @Override
    public void visitPhpVariable(Variable variable) {
      // For local: either same as for globals (first time) or if the variable was modified we end up in assignment. Uninitialized variable can't produce side effect as well.
      // For global: either first time it is initialized external before the function call (no side effects) or a function has an unconditional side effect and can't reach this line.
      notContainSideEffects();
    }

    @Override
    public void visitPhpUnaryExpression(UnaryExpression expr) {
      // Increment and decrement are writes. They are harmless only when the written operand is not
      // program state, and that operand is not walked any further.
      if (PhpCodeInsightUtil.isIncrementOrDecrementExpression(expr)) {
        PhpPsiElement value = expr.getValue();
        // Peel nested unary expressions to reach the operand that is actually written.
        while (value instanceof UnaryExpression) {
          value = ((UnaryExpression)value).getValue();
        }
        if (!partOfProgramState(value)) {
          notContainSideEffects();
        }
      }
      else {
        // Any other unary operator is harmless in itself, so only its operand decides.
        notContainSideEffects();
        process(expr.getValue());
      }
    }

    @Override
    public void visitPhpParenthesizedExpression(ParenthesizedExpression expression) {
      notContainSideEffects();
      process(expression.extract());
    }

    @Override
    public void visitPhpExpression(PhpExpression expression) {
      if (PhpPsiUtil.isOfType(expression, PhpElementTypes.SHELL_COMMAND)) {
        // Shell commands keep the default state: may contain side effects
        return;
      }
      // Every other expression type counts as harmless without its children being looked at; the
      // transparent wrapper below is the only exception.
      notContainSideEffects();
      if (PhpPsiUtil.isOfType(expression, PhpElementTypes.EXPRESSION)) {
        // It's transparent expression, need to process children
        process(expression.getFirstPsiChild());
      }
    }

    @Override
    public void visitPhpBinaryExpression(BinaryExpression expression) {
      notContainSideEffects();
      process(expression.getLeftOperand());
      process(expression.getRightOperand());
    }

    @Override
    public void visitPhpTernaryExpression(TernaryExpression expression) {
      notContainSideEffects();
      process(expression.getCondition());
      // The short form a ?: b has no separate true branch, so only the condition and the false
      // variant are walked. Both branches are walked whichever one the condition would pick.
      if (!expression.isShort()) {
        process(expression.getTrueVariant());
      }
      process(expression.getFalseVariant());
    }

    @Override
    public void visitPhpMatchExpression(PhpMatchExpression matchExpression) {
      notContainSideEffects();
      process(matchExpression.getArgument());
      // The conditions and body of every arm are walked, whichever arm would actually match.
      for (PhpMatchArm arm : PhpPsiUtil.<PhpMatchArm>getChildren(matchExpression, e -> e instanceof PhpMatchArm)) {
        for (PhpExpression condition : arm.getConditions()) {
          process(condition);
        }
        process(arm.getBodyExpression());
      }
    }

    @Override
    public void visitPhpClassConstantReference(ClassConstantReference constantReference) {
      // Class constants are immutable.
      notContainSideEffects();
    }

    @Override
    public void visitPhpFieldReference(FieldReference fieldReference) {
      // Reading a field is harmless in itself, but the object expression is still walked: $a->b is
      // clean, while foo()->b depends on foo.
      notContainSideEffects();
      process(fieldReference.getClassReference());
    }

    @Override
    public void visitPhpConstantReference(ConstantReference reference) {
      notContainSideEffects();
    }

    @Override
    public void visitPhpArrayCreationExpression(ArrayCreationExpression expression) {
      notContainSideEffects();
      // Walks each element; key/value pairs go through visitPhpArrayHashElement.
      for (PhpPsiElement child : ArrayCreationExpressionImpl.children(expression)) {
        process(child);
      }
    }

    @Override
    public void visitPhpArrayHashElement(ArrayHashElement arrayHashElement) {
      notContainSideEffects();
      process(arrayHashElement.getKey());
      process(arrayHashElement.getValue());
    }

    @Override
    public void visitPhpArrayAccessExpression(ArrayAccessExpression expression) {
      notContainSideEffects();
      process(expression.getValue());
      process(expression.getIndex());
      // Reached only if the base and index walks both ended clean. The read itself may still run
      // code when the base is an object. In global mode, any class in the base's resolved type
      // that implements ArrayAccess makes it a side effect. In local mode, any known type other
      // than an array does.
      if (!myCanContainSideEffect.peek()) {
        final PhpType type = new PhpType().add(expression.getValue());
        final Project project = expression.getProject();
        if ((myGlobal && ContainerUtil.exists(type.global(project).getTypes(), fqn -> implementsArrayAccess(project, fqn))) ||
            (!myGlobal && !type.isEmpty() && !PhpType.isArray(type))
        ) {
          containSideEffects();
        }
      }
    }

    @SuppressWarnings("UnstableApiUsage")
    private static boolean implementsArrayAccess(Project project, String fqn) {
      // True when any class the index finds under this fully qualified name implements
      // ArrayAccess.
      return ContainerUtil.exists(PhpIndex.getInstance(project).getAnyByFQN(fqn), o ->
        PhpArrayOffsetMethodsReferenceContributor.isImplementsArrayAccess(o)
      );
    }

    @Override
    public void visitPhpArrayIndex(ArrayIndex arrayIndex) {
      notContainSideEffects();
      PhpPsiElement value = arrayIndex.getValue();
      // An empty index, as in $a[] = 1, has no value. It is skipped because process counts a null
      // element as a possible side effect.
      if (value != null) {
        process(value);
      }
    }

    @Override
    public void visitPhpMethodReference(MethodReference reference) {
      // The receiver is walked first, so a side-effecting receiver expression keeps the result
      // true even when the method itself is pure; the call is then judged like a function call.
      process(reference.getClassReference());
      visitPhpFunctionCall(reference);
    }

    @Override
    public void visitPhpFunctionCall(FunctionReference reference) {
      // A call is harmless only when its reference resolves purely. In global mode, a function the
      // no-return provider flags also keeps the frame true. The arguments are walked only after
      // the call itself passes.
      if (isPure(reference) && (!myGlobal || !PhpNoReturnProvider.customNoReturn(reference))) {
        notContainSideEffects();
        for (PsiElement parameter : reference.getParameters()) {
          process(parameter);
        }
      }
    }

    @Override
    public void visitPhpNewExpression(NewExpression expression) {
      ClassReference classReference = expression.getClassReference();
      // Without a class reference the frame stays true.
      if (classReference == null) return;
      PhpPsiElement child = classReference.getFirstPsiChild();
      final Project project = expression.getProject();
      // Accepted when the class reference resolves purely. In global mode, new $var is also
      // accepted when every class the variable's type can name, together with all its subclasses,
      // passes hasPureConstructor.
      if (isPure(classReference) ||
          (child instanceof Variable && myGlobal && pureConstructorsAcrossHierarchy(project, new PhpType().add(child).global(project)))
      ) {
        notContainSideEffects();
        for (PsiElement parameter : expression.getParameters()) {
          process(parameter);
        }
      }
    }

    /**
     * A value of either type may name an arbitrary class, so new $var with such a type could reach
     * any constructor.
     */
    private static final @NotNull PhpType AMBIGUOUS_DYNAMIC_CONSTUCTOR_TYPE = PhpType.or(PhpType.MIXED, PhpType.STRING);

    private boolean pureConstructorsAcrossHierarchy(Project project, PhpType type) {
      // Accepts only a type that is fully known, non-empty and free of mixed and string. Each FQN
      // that is not a non-extendable primitive is looked up in the index. If any lookup finds no
      // class the answer is false; otherwise every found class must pass. Example: Foo|Bar with
      // both found and all constructors pure gives true, while Foo|Missing gives false.
      if (!type.hasUnknown() && !PhpType.intersects(type, AMBIGUOUS_DYNAMIC_CONSTUCTOR_TYPE) && !type.isEmpty()) {
        final PhpIndex index = PhpIndex.getInstance(project);
        @SuppressWarnings("UnstableApiUsage") final List<Collection<PhpClass>> classes = type.getTypes()
                                                 .stream()
                                                 .filter(Predicate.not(PhpType::isNotExtendablePrimitiveType))
                                                 .map(index::getAnyByFQN)
                                                 .collect(Collectors.toList());
        if (ContainerUtil.exists(classes, Collection::isEmpty)) return false;
        return classes.stream()
          .flatMap(Collection::stream)
          .allMatch(this::pureConstructorsAcrossHierarchy);
      }
      return false;
    }

    private boolean pureConstructorsAcrossHierarchy(@NotNull PhpClass c) {
      // Subclasses are checked too, since a value typed Foo may hold any subclass of Foo.
      return hasPureConstructor(c) && ContainerUtil.all(PhpIndex.getInstance(c.getProject()).getAllSubclasses(c.getFQN()),
                                                        subclass -> hasPureConstructor(subclass));
    }

    private boolean hasPureConstructor(@NotNull PhpClass c) {
      Method ownConstructor = c.getOwnConstructor();
      // A class that declares no constructor of its own passes here.
      return ownConstructor == null || isPure(ownConstructor);
    }

    @Override
    public void visitPhpElement(PhpPsiElement element) {
      // Fallback for elements without a specific visit method: the node is harmless in itself.
      // Only statements have their parts walked: the arguments if it has them, otherwise all PSI
      // children.
      notContainSideEffects();
      if (element instanceof Statement) {
        PsiElement[] elements = element instanceof StatementWithArguments ?
                                ((StatementWithArguments)element).getArguments() :
                                element.getChildren();
        for (PsiElement child : elements) {
          process(child);
        }
      }
    }

    @Override
    public void visitPhpReturn(PhpReturn returnStatement) {
      notContainSideEffects();
      process(returnStatement.getArgument());
    }

    @Override
    public void visitPhpAssignmentExpression(AssignmentExpression assignmentExpression) {
      checkAssignment(assignmentExpression);
    }

    @Override
    public void visitPhpMultiassignmentExpression(MultiassignmentExpression multiassignmentExpression) {
      // If any target, such as a superglobal element, is program state, the frame stays true.
      // Otherwise only the assigned value is walked, not the targets.
      for (PhpPsiElement variable : multiassignmentExpression.getVariables()) {
        if (partOfProgramState(variable)) {
          return;
        }
      }
      notContainSideEffects();
      process(multiassignmentExpression.getValue());
    }

    @Override
    public void visitPhpSelfAssignmentExpression(SelfAssignmentExpression expression) {
      checkAssignment(expression);
    }

    // The following elements keep the default state pushed by process: may contain side effects
    @Override
    public void visitPhpThrowExpression(PhpThrowExpression throwExpression) {
    }

    @Override
    public void visitPhpEval(PhpEval element) {
    }

    @Override
    public void visitPhpEchoStatement(PhpEchoStatement echoStatement) {
    }

    @Override
    public void visitPhpPrint(PhpPrintExpression printExpression) {
    }

    @Override
    public void visitPhpUnset(PhpUnset unsetStatement) {
    }

    @Override
    public void visitPhpExit(PhpExit exitExpression) {
    }

    @Override
    public void visitPhpGlobal(Global globalStatement) {
    }

    @Override
    public void visitPhpStaticStatement(PhpStaticStatement staticStatement) {
    }

    @Override
    public void visitPhpInclude(Include include) {
    }

    @Override
    public void visitPhpYield(PhpYield element) {
    }

    @Override
    public void visitPhpConstant(Constant constant) {
    }

    @Override
    public void visitPhpIsset(PhpIsset issetExpression) {
      notContainSideEffects();
      // Each operand is walked, so isset($a[foo()]) still depends on foo.
      for (PhpExpression variable : issetExpression.getVariables()) {
        process(variable);
      }
    }

    private void checkAssignment(AssignmentExpression assignmentExpression) {
      PhpPsiElement variable = assignmentExpression.getVariable();
      // A write to program state leaves the frame true. Otherwise both sides are walked: the
      // target because it may hold calls, as in $a[f()] = 1, and then the value.
      if (partOfProgramState(variable)) {
        return;
      }
      notContainSideEffects();
      process(variable);
      process(assignmentExpression.getValue());
    }

    private void process(PsiElement element) {
      PhpSideEffectDetector.process(element, this);
    }

    private boolean isPure(@Nullable PhpReference element) {
      // A null reference is impure. In local mode a standard pure function is accepted without
      // resolving it.
      if (element == null) return false;

      if (element instanceof FunctionReference && !myGlobal && PhpCodeInsightUtil.isStdPureFunction(((FunctionReference)element))) {
        return true;
      }

      final Collection<? extends PsiElement> resolve;
      if(myGlobal) {
        resolve = ContainerUtil.map(element.multiResolve(false), resolveResult -> resolveResult.getElement());
      } else {
        resolve = element.resolveLocal();
      }
      // The reference must resolve to at least one target, and every target must be a class or a
      // pure function, so an unresolved reference counts as impure.
      return !resolve.isEmpty() && ContainerUtil.all(resolve, resolved ->
          resolved instanceof PhpClass || ((resolved instanceof Function) && isPure(((Function)resolved)))
      );
    }

    private boolean isPure(Function function) {
      return isPure(function, new HashSet<>());
    }

    private boolean isPure(Function function, Collection<Function> visited) {
      // The visited set breaks cycles through overriding methods: a function met again during the
      // same check counts as impure.
      if (!visited.add(function)) return false;
      if (hasPureAttribute(function)) return true;

      // In global mode the trivially-pure index is also a source of purity. A method other than a
      // constructor then also needs every overriding method to be pure, because a call may
      // dispatch to any of them. In local mode the attribute is the only source.
      if (myGlobal && PhpTriviallyPureFunctionsIndex.isTriviallyPure(function.getProject(), function)) {
        Ref<@NotNull Boolean> pure = new Ref<>(true);
        if (pure.get() && function instanceof Method && ((Method)function).getMethodType(false) != Method.MethodType.CONSTRUCTOR) {
          PhpClassHierarchyUtils.processOverridingMethods(((Method)function), ((method, subClass, baseClass) -> {
            if (!isPure(((Method)method), visited)) {
              pure.set(false);
            }
            // Returning false stops the walk once an impure overriding method is found.
            return pure.get();
          }));
        }
        return pure.get();
      }
      return false;
    }

    protected boolean partOfProgramState(PhpPsiElement variable) {
      // An element write is judged by its base, so $a['k'] = 1 is judged as a write to $a.
      if (variable instanceof ArrayAccessExpression) {
        return partOfProgramState(((ArrayAccessExpression)variable).getValue());
      }
      if (variable instanceof Variable) {
        // Superglobals count in both modes; a null name is treated as empty.
        return myLocalScopeIsPartOfProgramState || PhpLangUtil.isSuperGlobal(StringUtil.notNullize(variable.getName()));
      }
      if (variable instanceof FieldReference) {
        if (((FieldReference)variable).isStatic()) {
          return true;
        }
        PhpExpression classReference = ((FieldReference)variable).getClassReference();
        // Follows a field chain such as $a->b->c down to its root $a.
        while (classReference instanceof FieldReference) {
          classReference = ((FieldReference)classReference).getClassReference();
        }
        if (PhpLangUtil.isThisReference(classReference)) {
          Method method = PhpPsiUtil.getParentByCondition(variable, Method.INSTANCEOF);
          if (method != null && method.getMethodType(false) == Method.MethodType.CONSTRUCTOR) {
            return myLocalScopeIsPartOfProgramState;// self.x = 0 expression in constructor might be something that caller will rely on
          }
        }

        // Otherwise the root decides. In local-state mode it is judged directly. Else it goes
        // through a visitor that counts locals as state except fresh objects. So $o = new A();
        // $o->x = 1; is not a side effect, while $param->x = 1 is.
        if (myLocalScopeIsPartOfProgramState) {
          return partOfProgramState(classReference);
        }
        else {
          return createVisitorWithoutLocalScope().partOfProgramState(classReference);
        }
      }
      // Other targets, such as call results, are not program state.
      return false;
    }

    /**
     * Counts every local as program state, except a variable whose earlier writes, as traced by
     * variableRefersToInitInLocalScope, all store new or clone results.
     */
    private @NotNull MyVisitor createVisitorWithoutLocalScope() {
      return new MyVisitor(myGlobal, true) {
        @Override
        protected boolean partOfProgramState(PhpPsiElement variable) {
          boolean res = super.partOfProgramState(variable);
          if (res && variable instanceof Variable && variableRefersToInitInLocalScope(((Variable)variable))) {
            return false;
          }
          return res;
        }
      };
    }

    /**
     * Walks the variable's earlier accesses backwards along control flow. A write records whether
     * its value is new or clone and ends that path, and once a false is recorded the walk stops. A
     * read on the way, or reaching the entry point, marks the origin as ambiguous. The result is
     * true only without ambiguity and when every write reached was fresh, as with $o = new A() or
     * $o = clone $p.
     */
    private boolean variableRefersToInitInLocalScope(Variable variable) {
      PhpAccessVariableInstruction instruction = PhpControlFlowUtil.getAccessInstruction(variable, PhpAccessVariableInstruction.class);
      if (instruction == null) return false;
      Ref<@Nullable Boolean> res = new Ref<>(null);// null if there are any other instructions, true if insns ends with new, clone
      Ref<@NotNull Boolean> ambiguity = new Ref<>(false);
      PhpControlFlowUtil.processPreviousVariableAccesses(instruction, false,
                                                         new PhpInstructionProcessor() {
                                                           @Override
                                                           public boolean processAccessVariableInstruction(PhpAccessVariableInstruction instruction) {
                                                             if (res.get() == Boolean.FALSE) {
                                                               return false;
                                                             }
                                                             PhpAccessInstruction.Access access = instruction.getAccess();
                                                             if (myGlobal ? access.isReadRef() : (
                                                               // function g(){$x = $xGlobal; $x = $x + $y += 1; $x = (int)$x;} - $xGlobal is used at some point, so former check is FP
                                                               ((PhpAccessVariableInstructionImpl)instruction).isReadOrReadRefAccessLocalAware())) {
                                                               ambiguity.set(true);
                                                               return false;
                                                             }
                                                             else if (access.isWrite()) {
                                                               PsiElement value = ((PhpAccessVariableInstructionImpl)instruction).getAssignedValue();
                                                               res.set(value instanceof NewExpression || isClone(value));
                                                               return false;
                                                             }
                                                             return super.processAccessVariableInstruction(instruction);
                                                           }

                                                           @Override
                                                           public boolean processEntryPointInstruction(PhpEntryPointInstruction instruction) {
                                                             // Reaching the entry means the value may come from a
                                                             // parameter or from outside the function, so its
                                                             // origin is unknown.
                                                             ambiguity.set(true);
                                                             return super.processEntryPointInstruction(instruction);
                                                           }
                                                         }
      );
      return !ambiguity.get() && res.get() == Boolean.TRUE;
    }

    private static boolean isClone(@Nullable PsiElement value) {
      return value instanceof UnaryExpression && PhpPsiUtil.isOfType(((UnaryExpression)value).getOperation(), PhpTokenTypes.kwCLONE);
    }
  }

  /**
   * A true anywhere in the stack, not only on top, means a possible side effect, because frames
   * left true by children remain below later frames.
   */
  private static boolean canContainSideEffect(@Nullable PsiElement element, @NotNull MyVisitor visitor) {
    process(element, visitor);
    while (visitor.myCanContainSideEffect.size() > 0) {
      if (visitor.myCanContainSideEffect.pop()) {
        return true;
      }
    }
    return false;
  }

  /**
   * Limit on nesting depth; deeper trees are reported as possibly having side effects.
   */
  final static private int MAX_DEPTH = 200;

  private static void process(@Nullable PsiElement element, @NotNull MyVisitor visitor) {
    // Opens a true frame for the element. It is popped, and depth restored, only when the element
    // ends clean. A null element, a depth past MAX_DEPTH, a repeated element or a dirty result
    // leaves the frame true, which makes the final answer true.
    visitor.myCanContainSideEffect.push(true);
    visitor.depth++;
    if (element == null || visitor.depth > MAX_DEPTH) {
      return; // Prefer FP to unbounded search
    }
    if (!visitor.visited.add(element)) {
      return;
    }
    element.accept(visitor);
    if (visitor.myCanContainSideEffect.peek()) {
      return;
    }
    visitor.myCanContainSideEffect.pop();
    visitor.depth--;
  }

  public static boolean canContainSideEffect(@Nullable PsiElement element) {
    // Default entry: global mode, with local variables not counted as program state.
    return canContainSideEffect(element, true, false);
  }

  public static boolean canContainSideEffect(@Nullable PsiElement element, boolean global, boolean variablesArePartOfProgramState) {
    // Each call builds a fresh visitor, so the visited set, depth and stack never carry over
    // between checks.
    return canContainSideEffect(element, new MyVisitor(global, variablesArePartOfProgramState));
  }

  public static boolean hasPureAttribute(@NotNull Function function) {
    // True when the function has at least one attribute named PURE_ATTRIBUTE_FQN.
    return !function.getAttributes(PURE_ATTRIBUTE_FQN).isEmpty();
  }
}
