/*
 * Builds the control-flow graph of one PhpScopeHolder by walking its PSI as a recursive visitor
 * and appending instructions in evaluation order, each joined to the previous one through
 * lastInstruction unless flow was interrupted. Expressions leave a pending value in myCurrentValue
 * that resetCurrentValue turns into an access instruction once the access kind is known, so
 * visitors reset after accepting a child. Branching constructs create host, true/false condition
 * and marker instructions and reassign lastInstruction to lay out each path, while stacks track
 * break/continue targets, condition targets, catch hosts, finally blocks and null-safe chains.
 * build() runs the walk, then bypasses every marker by redirecting its predecessors to its
 * successor, numbers the remaining instructions and returns them as a PhpControlFlowImpl.
 */
package com.jetbrains.php.codeInsight.controlFlow;

import com.google.common.base.Predicates;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;
import com.intellij.util.containers.Stack;
import com.jetbrains.php.PhpWorkaroundUtil;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.codeInsight.PhpScopeHolder;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpCatchConditionInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpExitPointInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpHostInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpStatementInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpAccessConstantInstructionImpl;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpAccessFieldByVariableInstructionImpl;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpAccessFieldInObjectContextInstructionImpl;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpAccessVariableInstructionImpl;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpArrayAccessInstructionImpl;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpBaseCaseConditionInstructionImpl;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpBreakContinueInstructionImpl;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpCallInstructionImpl;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpCaseConditionInstructionImpl;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpCatchConditionInstructionImpl;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpClassDeclarationInstructionImpl;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpConditionInstructionImpl;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpConstantDeclarationInstructionImpl;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpConstructorCallInstructionImpl;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpEntryPointInstructionImpl;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpExitPointInstructionImpl;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpFinallyEndInstructionImpl;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpForeachHostInstructionImpl;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpFunctionDeclarationInstructionImpl;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpGotoLabelDefinitionInstructionImpl;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpHostInstructionImpl;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpImplicitPromotedFieldAssignmentInstructionImpl;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpIncludeInstructionImpl;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpInstructionImpl;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpInterruptScriptInstructionImpl;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpLinearInstructionImpl;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpLoopHostInstructionImpl;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpNullSafeDerefConditionInstructionImpl;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpReturnInstructionImpl;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpStatementInstructionImpl;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpThrowInstructionImpl;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpTryInstructionImpl;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpVariableDocDeclarationInstructionImpl;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpYieldInstructionImpl;
import com.jetbrains.php.codeInsight.typeInference.PhpDfaBaseStateConditionDFAnalyzer;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.documentation.phpdoc.PhpDocUtil;
import com.jetbrains.php.lang.documentation.phpdoc.parser.PhpDocElementTypes;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocVariable;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocTag;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ArrayAccessExpression;
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression;
import com.jetbrains.php.lang.psi.elements.ArrayHashElement;
import com.jetbrains.php.lang.psi.elements.ArrayIndex;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.Catch;
import com.jetbrains.php.lang.psi.elements.ClassConstantReference;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.Constant;
import com.jetbrains.php.lang.psi.elements.ConstantReference;
import com.jetbrains.php.lang.psi.elements.DoWhile;
import com.jetbrains.php.lang.psi.elements.Else;
import com.jetbrains.php.lang.psi.elements.ElseIf;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.Finally;
import com.jetbrains.php.lang.psi.elements.For;
import com.jetbrains.php.lang.psi.elements.ForeachStatement;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.Global;
import com.jetbrains.php.lang.psi.elements.If;
import com.jetbrains.php.lang.psi.elements.Include;
import com.jetbrains.php.lang.psi.elements.MemberReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.MultiassignmentExpression;
import com.jetbrains.php.lang.psi.elements.NewExpression;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.elements.ParenthesizedExpression;
import com.jetbrains.php.lang.psi.elements.PhpBreak;
import com.jetbrains.php.lang.psi.elements.PhpCase;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpContinue;
import com.jetbrains.php.lang.psi.elements.PhpDefaultMatchArm;
import com.jetbrains.php.lang.psi.elements.PhpDefine;
import com.jetbrains.php.lang.psi.elements.PhpEchoStatement;
import com.jetbrains.php.lang.psi.elements.PhpEmpty;
import com.jetbrains.php.lang.psi.elements.PhpExit;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpGoto;
import com.jetbrains.php.lang.psi.elements.PhpGotoLabel;
import com.jetbrains.php.lang.psi.elements.PhpIsset;
import com.jetbrains.php.lang.psi.elements.PhpMatchArm;
import com.jetbrains.php.lang.psi.elements.PhpMatchExpression;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpNamespace;
import com.jetbrains.php.lang.psi.elements.PhpPrintExpression;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.PhpReturn;
import com.jetbrains.php.lang.psi.elements.PhpStaticStatement;
import com.jetbrains.php.lang.psi.elements.PhpSwitch;
import com.jetbrains.php.lang.psi.elements.PhpThrow;
import com.jetbrains.php.lang.psi.elements.PhpThrowExpression;
import com.jetbrains.php.lang.psi.elements.PhpUnset;
import com.jetbrains.php.lang.psi.elements.PhpUseList;
import com.jetbrains.php.lang.psi.elements.PhpYield;
import com.jetbrains.php.lang.psi.elements.RWAccess;
import com.jetbrains.php.lang.psi.elements.SelfAssignmentExpression;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.elements.TernaryExpression;
import com.jetbrains.php.lang.psi.elements.Try;
import com.jetbrains.php.lang.psi.elements.UnaryExpression;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.elements.While;
import com.jetbrains.php.lang.psi.elements.impl.ArrayCreationExpressionImpl;
import com.jetbrains.php.lang.psi.elements.impl.FunctionImpl;
import com.jetbrains.php.lang.psi.elements.impl.MemberReferenceImpl;
import com.jetbrains.php.lang.psi.elements.impl.MultiassignmentExpressionImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpYieldImpl;
import com.jetbrains.php.lang.psi.visitors.PhpRecursiveElementVisitor;

import gnu.trove.THashMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpControlFlowBuilder extends PhpRecursiveElementVisitor {
  private static final Logger LOG = Logger.getInstance(PhpControlFlowBuilder.class);
  /**
   * Assignment-target sub-expressions already visited ahead of their assignment; shouldProcess
   * skips only the element on top, so an index such as f() in $a[f()] = 1 is not visited a second
   * time when the target is walked.
   */
  private final Stack<PsiElement> myAlreadyComputedAssignmentDependency = new Stack<>();
  /**
   * Closures met while flow was interrupted (lastInstruction null), kept in encounter order
   * without duplicates.
   */
  private final Collection<Function> myClosures = new LinkedHashSet<>();

  /**
   * Function names compared with PhpLangUtil.equalsFunctionNames in visitPhpFunctionCall to give
   * compact() and assert() their special flow.
   */
  private static final String COMPACT_FUNCTION = "compact";
  private static final String ASSERT_FUNCTION = "assert";

  /**
   * Helper class for keeping track of the most top element with '?'-marker, for example: $z = $obj1?->method1()?->field2;<br/>
   * Here 'myMarker' will be placed after the instructions, corresponding to 'field2'
   * ('applicable' will contain the member references of the chain - the field and the method)
   */
  private static class NullSafeMarkerOutInfo {
    /**
     * Every member reference of the chain, gathered by create(); a nested reference found in this
     * set reuses this marker instead of pushing its own.
     */
    final Collection<MemberReference> myApplicableMemberReferences;
    /**
     * Out marker shared by the whole chain: the completed chain and a null at any link both end
     * here.
     */
    final PhpIfOutMarkerInstruction myMarker;

    private NullSafeMarkerOutInfo(Collection<MemberReference> references, PhpIfOutMarkerInstruction marker) {
      myApplicableMemberReferences = references;
      myMarker = marker;
    }

    /**
     * Walks down class references while they are member references: started at c() in
     * $a?->b()->c(), it collects c() and b() and stops at the variable $a.
     */
    private static NullSafeMarkerOutInfo create(MemberReference reference) {
      Collection<MemberReference> applicableReferences = new HashSet<>();
      while (reference != null) {
        applicableReferences.add(reference);
        reference = ObjectUtils.tryCast(reference.getClassReference(), MemberReference.class);
      }
      return new NullSafeMarkerOutInfo(applicableReferences, new PhpIfOutMarkerInstruction());
    }
  }

  /**
   * One loop or switch on the break/continue stack: the statement the break instruction names and
   * the instruction each kind of jump goes to.
   */
  private static final class BreakContinueTarget {
    @NotNull private final PhpInstructionImpl myBreakTarget;
    @NotNull private final PhpInstructionImpl myContinueTarget;
    @NotNull private final Statement myStatement;

    private BreakContinueTarget(@NotNull Statement statement, @NotNull PhpInstructionImpl breakTarget, @NotNull PhpInstructionImpl continueTarget) {
      myStatement = statement;
      myBreakTarget = breakTarget;
      myContinueTarget = continueTarget;
    }

    @NotNull
    public PhpInstructionImpl getBreakTarget() {
      return myBreakTarget;
    }

    @NotNull
    public PhpInstructionImpl getContinueTarget() {
      return myContinueTarget;
    }

    @NotNull
    public Statement getStatement() {
      return myStatement;
    }
  }

  /**
   * Entry marker and end instruction of one finally block, with the start offset of its try and
   * whether catch clauses apply; the end instruction collects a successor for every return, throw,
   * break, continue or nested finally routed through the block.
   */
  private static final class PhpFinallyInstructionsBlock {
    private boolean myHaveCatchClauses;
    private final int myTryStartOffset;
    @NotNull private final PhpMarkerInstruction myFirstInstruction;
    @NotNull private final PhpFinallyEndInstructionImpl myLastInstruction;

    /**
     * Returns null when the try has no finally, which visitPhpTry and addNextFinallyBlock treat as
     * no finally block at all.
     */
    @Nullable
    public static PhpFinallyInstructionsBlock createFinallyInstructionsBlock(@Nullable final Finally finallyBlock, final boolean haveCatchClauses, final int startOffset) {
      return finallyBlock == null ? null : new PhpFinallyInstructionsBlock(new PhpMarkerInstruction(),
                                                                           new PhpFinallyEndInstructionImpl(finallyBlock),
                                                                           haveCatchClauses, startOffset);
    }

    private PhpFinallyInstructionsBlock(@NotNull PhpMarkerInstruction firstInstruction,
                                        @NotNull PhpFinallyEndInstructionImpl lastInstruction,
                                        boolean haveCatchClauses,
                                        int startOffset) {
      myFirstInstruction = firstInstruction;
      myLastInstruction = lastInstruction;
      myHaveCatchClauses = haveCatchClauses;
      myTryStartOffset = startOffset;
    }

    private PhpMarkerInstruction getFirstInstruction() {
      return myFirstInstruction;
    }

    private PhpFinallyEndInstructionImpl getLastInstruction() {
      return myLastInstruction;
    }

    private boolean haveCatchClauses() {
      return myHaveCatchClauses;
    }

    /**
     * Set by addNextFinallyBlock when an enclosing finally block has catch clauses, which changes
     * how visitPhpThrowExpression routes a throw through finally.
     */
    private void setHaveCatchClauses(boolean haveCatchClauses) {
      myHaveCatchClauses = haveCatchClauses;
    }

    private int getTryStartOffset() {
      return myTryStartOffset;
    }

    /**
     * Joins the finally end to instruction, so control leaving through this block resumes there;
     * called once per return, throw, break, continue or nested block routed through it.
     */
    private void addSuccessor(@NotNull PhpInstructionImpl instruction) {
      myLastInstruction.join(instruction);
    }
  }

  /**
   * Marks an exit through return or throw; recognized by {@link #exitPointInstruction(PhpInstruction)}
   */
  private static class PhpExitMarkerInstruction extends PhpMarkerInstruction { }

  /**
   * Marker at the exit of a foreach; build() uses its host to record the loop's out instruction
   * and, when the array name is not null, a skipped-loop predecessor on the instruction after the
   * loop.
   */
  public static class PhpForeachOutInstruction extends PhpMarkerInstruction {
    @Nullable private final String myArrayName;
    @Nullable private PhpForeachHostInstructionImpl myHost;

    public PhpForeachOutInstruction(@Nullable String arrayName) {
      myArrayName = arrayName;
    }

    @Nullable
    public String getArrayName() {
      return myArrayName;
    }

    /**
     * visitPhpForeach sets this right after creating the host; build() reads myHost with no null
     * check.
     */
    public void setForeachHost(PhpForeachHostInstructionImpl host) {
      myHost = host;
    }
  }

  /**
   * Placeholder with no PSI element, used as a jump target before the real target exists;
   * addInstruction keeps markers out of the instruction list and build() bypasses and disposes
   * every one.
   */
  private static class PhpMarkerInstruction extends PhpLinearInstructionImpl {
    private PhpMarkerInstruction() {
      super(null);
    }

    @Nullable
    public final PhpInstructionImpl getSuccessor() {
      return mySuccessor;
    }

    /**
     * Cuts the marker out of the graph after build() has redirected its predecessors and its
     * successor.
     */
    public void dispose() {
      mySuccessor = null;
      getPredecessors().clear();
    }
  }

  /**
   * Out marker of if-like branchings; when build() bypasses it, its ambiguous condition
   * instructions are copied to each reachable successor.
   */
  private static class PhpIfOutMarkerInstruction extends PhpMarkerInstruction {
  }

  /**
   * Condition of one match-arm test, created with true for a match and false for moving on to the
   * next test.
   */
  private static class PhpMatchArmConditionInstruction extends PhpConditionInstructionImpl {
    private PhpMatchArmConditionInstruction(@Nullable PsiElement condition, boolean result) {
      super(condition, result);
    }

    @Override
    public boolean isUnreachable() {
      return false; // let's trust in reachability of MatchArms conditions (even if they are trivial false/true etc...)
    }
  }

  /**
   * Root whose children build() walks; also passed to getUsedVariables as the outer scope of
   * closures.
   */
  @NotNull
  private final PhpScopeHolder myScopeHolder;

  /**
   * Non-marker instructions in insertion order; build() numbers them by index, so instruction
   * numbers have no gaps left by markers.
   */
  private final List<PhpInstruction> instructions = new ArrayList<>();
  /**
   * Every marker added so far; build() removes each from the graph and then clears the list.
   */
  private final List<PhpMarkerInstruction> myMarkerInstructions = new SmartList<>();

  /**
   * Enclosing loops and switches, innermost last; break N and continue N count from the end.
   */
  private final List<BreakContinueTarget> myBreakContinueTargetList = new SmartList<>();

  /**
   * Catch hosts of the try statements being visited, innermost last; calls, constructor calls and
   * throws take a copy of it.
   */
  private final List<PhpHostInstruction> myCatchMatchingList = new SmartList<>();
  /**
   * Active finally blocks, outermost at index 0 and innermost last.
   */
  private final SmartList<PhpFinallyInstructionsBlock> myFinallyBlocks = new SmartList<>();

  /**
   * Condition instructions of the branchings whose conditions are being visited, pushed and popped
   * in pairs; processShortCircuitExpression peeks at them to jump straight to an enclosing branch.
   */
  private final Stack<PhpConditionInstructionImpl> myTrueTargets = new Stack<>();
  private final Stack<PhpConditionInstructionImpl> myFalseTargets = new Stack<>();

  /**
   * Created lazily; a goto whose label is already in this map jumps backwards to it directly.
   */
  private Map<String, PhpGotoLabelDefinitionInstructionImpl> myLabelToDefinitionInstruction = null;
  /**
   * Markers of gotos whose label is still ahead; visitPhpGotoLabel joins them to the label
   * instruction once it is reached.
   */
  private MultiMap<String, PhpMarkerInstruction> myLabelToGotoInstruction = null;

  /**
   * Currently processed value; its access instruction is added on the next call of
   * {@link #resetCurrentValue(PhpAccessInstruction.Access, PsiElement, boolean)}.
   */
  @Nullable
  private PhpPsiElement myCurrentValue = null;
  /**
   * Access imposed by an enclosing isset, empty or condition; resetCurrentValueWeak and
   * visitPhpFieldReference apply it to inner values, and null means no override.
   */
  @Nullable
  private PhpAccessInstruction.Access myParentAccess = null;

  /**
   * Is {@link #myCurrentValue} the result of a whole expression? Such a value gets no access instruction on reset,
   * unless the reset explicitly asks for expression results.
   */
  private boolean myCurrentValueIsExpressionResult = false;

  /**
   * Extra access added for {@link #myCurrentValue} (if it is a variable) on the next reset;
   * {@link #resetCurrentValue(PhpAccessInstruction.Access, PsiElement, boolean)} clears it.
   */
  private PhpAccessInstruction.Access myCurrentValuePostAccess = null;

  /**
   * Instruction the next one is joined to; null after a jump or interruption, so code visited next
   * gets no incoming edge from here.
   */
  @Nullable
  private PhpInstructionImpl lastInstruction = null;
  /**
   * Single entry and exit of the graph; return, throw, exit() and unmatched catches jump to
   * myExitInstruction, which build() appends after the walk.
   */
  private final PhpEntryPointInstructionImpl myEntryInstruction = new PhpEntryPointInstructionImpl();
  private final PhpExitPointInstructionImpl myExitInstruction = new PhpExitPointInstructionImpl();

  /**
   * Out markers of the null-safe ('?->') member reference chains being processed; each entry keeps the member references
   * of its chain, for example for {@code $z = $x?->y?->z?->method3();} the references 'method3', 'z' and 'y'
   */
  private final Stack<NullSafeMarkerOutInfo> myTopmostNullSafeMemberReferenceOutMarker = new Stack<>();

  public PhpControlFlowBuilder(@NotNull PhpScopeHolder scopeHolder) {
    myScopeHolder = scopeHolder;
  }

  /**
   * Adds the entry instruction, walks the scope holder's children, appends the exit, then removes
   * markers and numbers what is left.
   */
  public PhpControlFlow build() {
    addInstruction(myEntryInstruction);

    myClosures.forEach(myEntryInstruction::addClosureAfter);

    try {
      // Implicit assignments of promoted constructor parameters are emitted ahead of any
      // instruction of the body.
      if (myScopeHolder instanceof Method method && ((Method)myScopeHolder).getMethodType(false) == Method.MethodType.CONSTRUCTOR) {
        addImplicitPromotedFieldAssignments(method);
      }

      myScopeHolder.acceptChildren(this);
    }
    catch (StackOverflowError e) {
      if (myScopeHolder.getContainingFile().getVirtualFile() != null) {
        LOG.warn("SOE when trying to build control flow on " + myScopeHolder.getName() + " in " + myScopeHolder.getContainingFile().getVirtualFile().getPath(), e);
      }
      return new PhpControlFlowImpl(PhpControlFlowImpl.EMPTY);
    }

    // Appended after the walk so fall-through from the last statement reaches the exit;
    // addInstruction omits that edge when the last instruction is unreachable.
    addInstruction(myExitInstruction);

    // Bypasses each marker: every predecessor is redirected to the marker's successor, or to none
    // if the predecessor is unreachable, and the successor takes the reachable predecessors in the
    // marker's place. When that successor is itself a marker, its predecessor set is updated too,
    // so chains of markers collapse as the loop goes on.
    for (PhpMarkerInstruction curInstruction : myMarkerInstructions) {
      final Collection<PhpInstruction> predInstructions = curInstruction.getPredecessors();
      predInstructions.remove(curInstruction); // Remove cycles
      final PhpInstructionImpl successor = curInstruction.getSuccessor();
      for (PhpInstruction predInstruction : predInstructions) {
        final PhpInstructionImpl newSuccessor = ((PhpInstructionImpl)predInstruction).isUnreachable() ? null : successor;
        ((PhpInstructionImpl)predInstruction).replaceSuccessor(curInstruction, newSuccessor);
        if (newSuccessor != null && curInstruction instanceof PhpIfOutMarkerInstruction) {
          //A marker has to preserve all instructions that can lead to it to be able to evaluate ambiguous conditions
          newSuccessor.addAmbiguousInstructions(curInstruction.getAmbiguousConditionsInstructions());
        }
      }
      if (successor != null) {
        successor.getPredecessors().remove(curInstruction);
        final List<PhpInstruction> predecessorsToAdd =
          ContainerUtil.filter(predInstructions, predecessor -> !((PhpInstructionImpl)predecessor).isUnreachable());
        successor.getPredecessors().addAll(predecessorsToAdd);

        // For a foreach exit, the real instruction after the loop becomes one of the host's out
        // instructions; if the host itself is a direct predecessor, meaning the loop may run zero
        // times, the successor also keeps that host together with the iterated variable's name.
        if (curInstruction instanceof PhpForeachOutInstruction) {
          ((PhpForeachOutInstruction)curInstruction).myHost.getOutInstructions().add(successor);
          if (((PhpForeachOutInstruction)curInstruction).getArrayName() != null) {
            final PhpInstruction skippedLoopForeachHostInstruction =
              ContainerUtil.find(predecessorsToAdd, PhpForeachHostInstructionImpl.class::isInstance);
            if (skippedLoopForeachHostInstruction != null) {
              successor.setSkipLoopPredecessor(
                new PhpSkippedLoopInstruction(skippedLoopForeachHostInstruction, ((PhpForeachOutInstruction)curInstruction).getArrayName()));
            }
          }
        }
      }
      curInstruction.dispose();
    }
    myMarkerInstructions.clear();

    // Renumbering
    for (int i = 0; i < instructions.size(); i++) {
      ((PhpInstructionImpl)instructions.get(i)).myNumber = i;
    }

    return new PhpControlFlowImpl(instructions.toArray(new PhpInstruction[0]));
  }

  /**
   * For each promoted parameter, a read of the parameter followed by the implicit field
   * assignment; other parameters add nothing.
   */
  private void addImplicitPromotedFieldAssignments(Method method) {
    for (Parameter parameter : method.getParameters()) {
      if (parameter.isPromotedField()) {
        addInstruction(new PhpAccessVariableInstructionImpl(parameter, parameter.getName(), PhpAccessInstruction.Access.READ_ACCESS));
        addInstruction(new PhpImplicitPromotedFieldAssignmentInstructionImpl(parameter));
      }
    }
  }

  /**
   * Makes the following code unreachable from the current point until lastInstruction is set
   * again.
   */
  protected void interruptFlow() {
    lastInstruction = null;
  }

  /**
   * Joins the current last instruction to the new one, except that an unreachable last instruction
   * is not joined to an exit point. Markers go to myMarkerInstructions instead of the instruction
   * list, since build() removes them.
   */
  private void addInstruction(@NotNull PhpInstructionImpl instruction) {
    if (lastInstruction != null) {
      if (!(instruction instanceof PhpExitPointInstruction) || !lastInstruction.isUnreachable()) {
        lastInstruction.join(instruction);
      }
    }

    lastInstruction = instruction;

    if (instruction instanceof PhpMarkerInstruction) {
      myMarkerInstructions.add((PhpMarkerInstruction)instruction);
    }
    else {
      instructions.add(instruction);
    }
  }

  private PhpStatementInstruction addStatementInstruction(@NotNull Statement statement) {
    final PhpStatementInstructionImpl statementInstruction = new PhpStatementInstructionImpl(statement);

    addInstruction(statementInstruction);

    return statementInstruction;
  }

  /**
   * Adds an edge to endInstruction unless the current point is unreachable, then interrupts flow;
   * callers that go on with another branch reassign lastInstruction afterwards. With flow already
   * interrupted it does nothing.
   */
  private void jump(@NotNull PhpInstructionImpl endInstruction) {
    if (lastInstruction != null) {
      if (!lastInstruction.isUnreachable()) {
        lastInstruction.join(endInstruction);
      }

      interruptFlow();
    }
  }

  private void popBreakContinueTargets() {
    myBreakContinueTargetList.remove(myBreakContinueTargetList.size() - 1);
  }

  private void pushBreakContinueTargets(@NotNull Statement statement,
                                        @NotNull PhpMarkerInstruction breakTarget,
                                        @NotNull PhpMarkerInstruction continueTarget) {
    myBreakContinueTargetList.add(new BreakContinueTarget(statement, breakTarget, continueTarget));
  }

  /**
   * The asserts require the true target first and the false target second; both stacks grow and
   * shrink together.
   */
  private void pushConditionTargets(@NotNull PhpConditionInstructionImpl trueTarget, @NotNull PhpConditionInstructionImpl falseTarget) {
    assert trueTarget.getResult();
    assert !falseTarget.getResult();

    myTrueTargets.push(trueTarget);
    myFalseTargets.push(falseTarget);
  }

  private void popConditionTargets() {
    myTrueTargets.pop();
    myFalseTargets.pop();
  }

  private void resetCurrentValue(@NotNull PhpAccessInstruction.Access access, boolean resetExpressionsResults) {
    resetCurrentValue(access, null, resetExpressionsResults);
  }

  /**
   * @param access                    access type
   * @param assignedValue             for write accesses, this param is usually a {@link PhpExpression} representing the value,
   *                                  which will be assigned on this node.<br/>
   *                                  For some accesses (like for &amp;-instructions) type unknown, so leave it {@code null}
   * @param resetExpressionsResults   if the current value is a final expression result
   *                                  (see also {@link #myCurrentValueIsExpressionResult}), should we still push its access?
   */
  private void resetCurrentValue(@NotNull PhpAccessInstruction.Access access, PsiElement assignedValue, boolean resetExpressionsResults) {
    // Turns the pending value into one access instruction by its kind: variable, non-built-in
    // constant, field or array element, and anything else produces nothing. Afterwards the pending
    // state is empty and flagged as an expression result, so a second reset adds nothing.
    if (myCurrentValue instanceof Variable) {
      // A variable read by reference turns a plain read into READ_REF_ACCESS.
      if (PhpWorkaroundUtil.isReadReference(myCurrentValue) && access == PhpAccessInstruction.Access.READ_ACCESS) {
        access = PhpAccessInstruction.Access.READ_REF_ACCESS;
      }
      final Variable variable = (Variable)myCurrentValue;
      // A variable whose name can't be read statically gets no instruction, not even the post
      // access.
      if (variable.canReadName()) {
        final CharSequence variableName = variable.getNameCS();
        if (!myCurrentValueIsExpressionResult || resetExpressionsResults) {
          addInstruction(new PhpAccessVariableInstructionImpl(variable, variableName, access, assignedValue));
        }
        if (myCurrentValuePostAccess != null) {
          addInstruction(new PhpAccessVariableInstructionImpl(variable, variableName, myCurrentValuePostAccess, assignedValue));
        }
      }
    }
    else if (myCurrentValue instanceof ConstantReference) {
      final ConstantReference constantReference = (ConstantReference)myCurrentValue;
      final CharSequence constantName = constantReference.getNameCS();
      // Empty and built-in constant names are skipped; constants ignore the expression-result
      // flag.
      if (!StringUtil.isEmpty(constantName) && !PhpLangUtil.isBuiltInConstant(constantName)) {
        addInstruction(new PhpAccessConstantInstructionImpl(constantReference, access, constantName));
      }
    }
    else if (myCurrentValue instanceof FieldReference) {
      final FieldReference fieldReference = (FieldReference)myCurrentValue;
      final CharSequence fieldName = fieldReference.getNameCS();
      if (!StringUtil.isEmpty(fieldName) &&
          (!myCurrentValueIsExpressionResult || resetExpressionsResults)) {
        final PhpExpression reference = fieldReference.getClassReference();
        // Access through a class reference is recorded only for a self reference; any other class
        // name gives no instruction.
        if (reference instanceof ClassReference) {
          if (PhpLangUtil.isSelfReference((ClassReference)reference)) {
            addInstruction(new PhpAccessFieldInObjectContextInstructionImpl(fieldName, fieldReference, access));
          }
        }
        else {
          // Any other holder gives a field-by-variable access whose variable name is null when the
          // holder is not a plain variable; for $a->b->c the holder of c is the field reference
          // $a->b, so the name is null.
          final CharSequence variableName = reference instanceof Variable ? ((Variable)reference).getNameCS() : null;
          addInstruction(new PhpAccessFieldByVariableInstructionImpl(fieldName, variableName, fieldReference, access));
        }
      }
    }
    else if (myCurrentValue instanceof ArrayAccessExpression) {
      final ArrayAccessExpression accessExpression = (ArrayAccessExpression)myCurrentValue;
      final PsiElement value = accessExpression.getValue_2();
      final CharSequence variableName = value instanceof Variable ? ((Variable)value).getNameCS() : null;
      final ArrayIndex arrayIndex = accessExpression.getIndex();
      // An access without an ArrayIndex produces no instruction.
      if (arrayIndex != null && (!myCurrentValueIsExpressionResult || resetExpressionsResults)) {
        addInstruction(new PhpArrayAccessInstructionImpl(variableName, arrayIndex.getValue(), accessExpression, access));
      }
    }
    // Leaving the state as an expression result means a following reset with
    // resetExpressionsResults false finds nothing to add until a visitor sets a new value.
    myCurrentValue = null;
    myCurrentValueIsExpressionResult = true;
    myCurrentValuePostAccess = null;
  }

  /**
   * Uses the enclosing access from myParentAccess when one is set, so in isset($a['k']) the holder
   * $a gets ISSET_ACCESS rather than a read.
   */
  private void resetCurrentValueWeak(@NotNull PhpAccessInstruction.Access access) {
    resetCurrentValue(myParentAccess == null ? access : myParentAccess, true);
  }

  private void resetCurrentValue(@NotNull PhpAccessInstruction.Access access) {
    resetCurrentValue(access, true);
  }

  /**
   * Used at statement ends and after for-loop initialisers: a leftover plain value, as in the
   * statement $a;, is read, while an assignment's result is not read again.
   */
  private void resetCurrentValueAfterStatement() {
    resetCurrentValue(PhpAccessInstruction.Access.READ_ACCESS, false);
  }

  private void setCurrentValue(@Nullable PhpPsiElement currentValue, boolean isExpressionResult) {
    myCurrentValue = currentValue;
    myCurrentValueIsExpressionResult = isExpressionResult;
  }

  private void processFollowingDocComment(@Nullable PsiElement value) {
    if (value != null) {
      final PhpDocComment docComment = (PhpDocComment)PhpPsiUtil.findNextSiblingOfAnyType(value, PhpDocElementTypes.DOC_COMMENT);
      if (docComment != null) {
        docComment.accept(this);
      }
    }
  }

  /**
   * Unparenthesises the argument and folds it through PhpCodeInsightUtil.toInt; a missing argument
   * or one that does not fold to an int counts as 1.
   */
  @Nullable
  private BreakContinueTarget getBreakContinueTarget(@Nullable PsiElement argument) {
    while (argument instanceof ParenthesizedExpression) {
      argument = ((ParenthesizedExpression)argument).getArgument();
    }

    if (argument != null) {
      final Integer arg = PhpCodeInsightUtil.toInt(argument);
      if (arg == null) {
        return getBreakContinueTarget(1);
      }

      return getBreakContinueTarget(arg);
    }

    return getBreakContinueTarget(1);
  }

  /**
   * Counts from the innermost target: with a foreach nested in a while, 1 gives the foreach and 2
   * the while. Values below 1 act as 1, and values beyond the nesting depth give null.
   */
  @Nullable
  private BreakContinueTarget getBreakContinueTarget(int number) {
    if (number < 1) {
      number = 1;
    }

    if (number > myBreakContinueTargetList.size()) {
      return null;
    }

    return myBreakContinueTargetList.get(myBreakContinueTargetList.size() - number);
  }


  @NotNull
  private Map<String, PhpGotoLabelDefinitionInstructionImpl> getLabelToDefinitionInstructionMap() {
    if (myLabelToDefinitionInstruction == null) {
      myLabelToDefinitionInstruction = new THashMap<>();
    }

    return myLabelToDefinitionInstruction;
  }

  @NotNull
  private MultiMap<String, PhpMarkerInstruction> getLabelToGotoInstructionMap() {
    if (myLabelToGotoInstruction == null) {
      myLabelToGotoInstruction = new MultiMap<>();
    }

    return myLabelToGotoInstruction;
  }

  /**
   * A class declaration is one instruction; its body is not walked, as the superclass visit is not
   * called.
   */
  public void visitPhpClass(PhpClass clazz) {
    if (!shouldProcess(clazz)) {
      return;
    }

    addInstruction(createClassDeclarationInstruction(clazz));
  }

  /**
   * Adds nothing for the namespace itself and makes no superclass call.
   */
  public void visitPhpNamespace(PhpNamespace namespace) {
    if (!shouldProcess(namespace)) {
      return;
    }
  }

  /**
   * A named function becomes a declaration instruction without its body being walked. A closure
   * instead reads each variable it captures at the point of definition and is attached to the
   * current instruction, or kept in myClosures when flow is interrupted.
   */
  public void visitPhpFunction(Function function) {
    if (!shouldProcess(function)) {
      return;
    }

    if (function.isClosure()) {
      for (Variable variable : getUsedVariables(function, myScopeHolder)) {
        if (variable != null) {
          variable.accept(this);
          // A captured variable that is read by reference is recorded as READ_REF_ACCESS.
          resetCurrentValue(PhpWorkaroundUtil.isReadReference(variable) ? PhpAccessInstruction.Access.READ_REF_ACCESS : PhpAccessInstruction.Access.READ_ACCESS);
        }
      }

      if (lastInstruction != null) {
        lastInstruction.addClosureAfter(function);
      }
      else {
        myClosures.add(function);
      }
    }
    else {
      addInstruction(createFunctionDeclarationInstruction(function));
    }
  }

  /**
   * For a short arrow function, the variables it uses implicitly; otherwise the closure's use-list
   * variables plus, inside a method, the first $this reference found in the closure.
   */
  @NotNull
  public static Collection<Variable> getUsedVariables(@NotNull Function closure, PhpScopeHolder scopeHolder) {
    if (FunctionImpl.isShortArrowFunction(closure)) {
      return getVariablesUsedInShortArrowFunction(closure, scopeHolder);
    }

    List<Variable> usedVariables = new ArrayList<>(PhpPsiUtil.getUsedVariables(closure));

    if (scopeHolder instanceof Method) {
      // processElements stops at the first $this, so at most one $this is added.
      PsiTreeUtil.processElements(closure, element -> {
        if (element instanceof Variable) {
          if (PhpLangUtil.isThisReference(element)) {
            usedVariables.add((Variable)element);

            return false;
          }
        }

        return true;
      });
    }

    return usedVariables;
  }

  /**
   * Named variables of the arrow function that are not parameters of it or of closures around it
   * up to outerScope, one per name, excluding a name whose kept occurrence is an assignment
   * target; for fn($x) => $x + $y only $y is returned.
   */
  @NotNull
  private static Collection<Variable> getVariablesUsedInShortArrowFunction(@NotNull Function function, PhpScopeHolder outerScope) {
    return StreamEx.of(PsiTreeUtil.findChildrenOfType(function, Variable.class))
      .filter(var -> StringUtil.isNotEmpty(var.getName()))
      .filter(var -> !getParentClosuresParameterNames(var, outerScope).contains(var.getName()))
      .distinct(PhpNamedElement::getName)
      .filter(Predicates.not((Variable var) -> isAssignedVariable(var)))
      .toList();
  }

  /**
   * True when v is the left side of an assignment, as $a in $a = 1 but not in $b = $a.
   */
  private static boolean isAssignedVariable(Variable v) {
    PsiElement parent = v.getParent();
    return parent instanceof AssignmentExpression && ((AssignmentExpression)parent).getVariable() == v;
  }

  /**
   * Climbs from anchor one closure at a time, stopping at outerScope, and collects the parameter
   * names of every closure passed, starting with the one directly around anchor.
   */
  private static Collection<String> getParentClosuresParameterNames(PsiElement anchor, PhpScopeHolder outerScope) {
    Set<String> parameterNames = new HashSet<>();

    while (true) {
      Function shortArrowFunctionParent = PhpPsiUtil.getParentByCondition(anchor, true,
                                                                          candidate -> candidate instanceof Function &&
                                                                                       ((Function)candidate).isClosure(),
                                                                          c -> c == outerScope);

      if (shortArrowFunctionParent == null) {
        break;
      }

      for (Parameter parameter : shortArrowFunctionParent.getParameters()) {
        parameterNames.add(parameter.getName());
      }
      anchor = shortArrowFunctionParent;
    }

    return parameterNames;
  }

  /**
   * Adds nothing for a use list and makes no superclass call; closures read their captured
   * variables in visitPhpFunction.
   */
  public void visitPhpUseList(PhpUseList useList) {
    if (!shouldProcess(useList)) {
      return;
    }
  }

  /**
   * A define() call walks all its children, while other constants walk only their value; either
   * way the declaration instruction follows the value's instructions.
   */
  public void visitPhpConstant(Constant constant) {
    if (!shouldProcess(constant)) {
      return;
    }

    if (constant instanceof PhpDefine) {
      constant.acceptChildren(this);
    }
    else {
      final PsiElement value = constant.getValue();
      if (value != null) {
        value.accept(this);
      }
    }

    addInstruction(new PhpConstantDeclarationInstructionImpl(constant));
  }

  /**
   * Reads the exit argument, then interrupt() ends the flow at the exit point, so code after
   * exit() is unreachable.
   */
  public void visitPhpExit(PhpExit exitExpression) {
    if (!shouldProcess(exitExpression)) {
      return;
    }

    final PhpPsiElement argument = exitExpression.getArgument();
    if (argument != null) {
      argument.accept(this);
      resetCurrentValue(PhpAccessInstruction.Access.READ_ACCESS);
    }

    interrupt();
  }

  /**
   * The included path expression is read before the include instruction.
   */
  public void visitPhpInclude(Include include) {
    if (!shouldProcess(include)) {
      return;
    }

    final PhpPsiElement argument = include.getArgument();
    if (argument != null) {
      argument.accept(this);
      resetCurrentValue(PhpAccessInstruction.Access.READ_ACCESS);
    }

    addInstruction(new PhpIncludeInstructionImpl(include));
  }

  /**
   * Each argument is visited under ISSET_ACCESS, so both it and the holders of its fields or
   * elements get that access: isset($a->b) gives ISSET accesses for $a and for the field b.
   */
  public void visitPhpIsset(PhpIsset issetExpression) {
    if (!shouldProcess(issetExpression)) {
      return;
    }

    for (PhpExpression variable : issetExpression.getVariables()) {
      if (variable != null) {
        withParentAccess(PhpAccessInstruction.Access.ISSET_ACCESS, () -> {
          variable.accept(this);

          resetCurrentValue(PhpAccessInstruction.Access.ISSET_ACCESS);
        });
      }
    }
  }

  /**
   * Sets myParentAccess only while r runs and leaves it null afterwards, also when r throws.
   */
  private void withParentAccess(PhpAccessInstruction.Access access, Runnable r) {
    myParentAccess = access;
    try {
      r.run();
    }
    finally {
      myParentAccess = null;
    }
  }

  /**
   * Works like isset, with LIGHT_READ_ACCESS for each argument and its holders.
   */
  public void visitPhpEmpty(PhpEmpty emptyExpression) {
    if (!shouldProcess(emptyExpression)) {
      return;
    }

    for (PhpExpression variable : emptyExpression.getVariables()) {
      if (variable != null) {
        withParentAccess(PhpAccessInstruction.Access.LIGHT_READ_ACCESS, () -> {
          variable.accept(this);

          resetCurrentValue(PhpAccessInstruction.Access.LIGHT_READ_ACCESS);
        });
      }
    }
  }

  public void visitPhpPrint(PhpPrintExpression printExpression) {
    if (!shouldProcess(printExpression)) {
      return;
    }

    final PhpPsiElement argument = printExpression.getArgument();
    if (argument != null) {
      argument.accept(this);
      resetCurrentValue(PhpAccessInstruction.Access.READ_ACCESS);
    }
  }

  /**
   * The inner expression is read right away and then becomes pending again as an expression
   * result, so only a reset that asks for expression results reads it a second time, as ($a) + 1
   * does.
   */
  public void visitPhpParenthesizedExpression(ParenthesizedExpression expression) {
    if (!shouldProcess(expression)) {
      return;
    }

    final PhpPsiElement argument = expression.getArgument();
    if (argument != null) {
      argument.accept(this);
      resetCurrentValue(PhpAccessInstruction.Access.READ_ACCESS);
    }

    setCurrentValue(argument, true);
  }

  /**
   * Reads the operand; for the increment and decrement forms a write follows the read, and
   * re-visiting the operand makes it pending again so the write reset has a target.
   */
  public void visitPhpUnaryExpression(UnaryExpression expr) {
    if (!shouldProcess(expr)) {
      return;
    }

    final PhpPsiElement value = expr.getValue_2();
    if (value != null) {
      value.accept(this);

      IElementType expressionType = expr.getNode().getElementType();
      // Postfix form: for a variable operand the second visit flushes the first pending value as
      // the read, then the write is added, and the method returns with nothing pending.
      if (expressionType == PhpElementTypes.POSTFIX_EXPRESSION) {
        value.accept(this);
        resetCurrentValue(PhpAccessInstruction.Access.WRITE_ACCESS);

        return;
      }
      // Prefix write form: explicit read, a fresh visit, then the write.
      if (expressionType == PhpElementTypes.INFIX_WRITE_EXPRESSION) {
        resetCurrentValue(PhpAccessInstruction.Access.READ_ACCESS);
        value.accept(this);
        resetCurrentValue(PhpAccessInstruction.Access.WRITE_ACCESS);
      }
      else {
        resetCurrentValue(PhpAccessInstruction.Access.READ_ACCESS);
      }
    }

    setCurrentValue(value, true);
  }

  /**
   * Short-circuit and/or operators branch on the left operand, ?? is laid out as a ternary whose
   * condition is the left operand under ISSET_ACCESS, and other operators read both operands.
   */
  public void visitPhpBinaryExpression(BinaryExpression expression) {
    if (!shouldProcess(expression)) {
      return;
    }

    final IElementType type = expression.getOperationType();

    if (PhpLangUtil.isShortCircuitAndOperator(type)) {
      processShortCircuitExpression(expression, false);
    }
    else if (PhpLangUtil.isShortCircuitOrOperator(type)) {
      processShortCircuitExpression(expression, true);
    }
    else if (type == PhpTokenTypes.opCOALESCE) {
      final PsiElement trueVariant = expression.getLeftOperand(), falseVariant = expression.getRightOperand();
      processTrueFalseExpression(trueVariant, PhpAccessInstruction.Access.ISSET_ACCESS, trueVariant, falseVariant);
    }
    else if (type != null) {
      final PsiElement leftOperand = expression.getLeftOperand();
      final PsiElement rightOperand = expression.getRightOperand();

      if (PhpTokenTypes.tsCOMPARE_OPS.contains(type) &&
          PhpPsiUtil.unparenthesize(leftOperand) instanceof Variable &&
          !(PhpPsiUtil.unparenthesize(rightOperand) instanceof Variable)) {
        // In cases like $var == null the variable is processed after the other operand
        process(rightOperand, leftOperand);
      }
      else {
        process(leftOperand, rightOperand);
      }
    }
  }

  /**
   * Reads each present operand in the given order.
   */
  private void process(PsiElement leftOperand, PsiElement rightOperand) {
    if (leftOperand != null) {
      leftOperand.accept(this);
      resetCurrentValue(PhpAccessInstruction.Access.READ_ACCESS);
    }

    if (rightOperand != null) {
      rightOperand.accept(this);
      resetCurrentValue(PhpAccessInstruction.Access.READ_ACCESS);
    }
  }

  /**
   * For an and-operator (trueBranchFirst false) the false exit of the left operand leaves the
   * expression first, jumping to the enclosing branching's false condition when one is on
   * myFalseTargets or to binaryOut otherwise; the true exit then evaluates the right operand. For
   * an or-operator the roles are swapped. In if ($a && $b) a false $a thus goes straight to the
   * if's false condition.
   */
  public void processShortCircuitExpression(@NotNull BinaryExpression expression, boolean trueBranchFirst) {
    PhpMarkerInstruction binaryOut = new PhpMarkerInstruction();
    PsiElement leftOperand = expression.getLeftOperand();

    PhpHostInstructionImpl conditionHost = createHostInstruction(expression);
    PhpConditionInstructionImpl trueConditionInstruction = createTrueConditionInstruction(leftOperand);
    PhpConditionInstructionImpl falseConditionInstruction = createFalseConditionInstruction(leftOperand, trueConditionInstruction);

    pushConditionTargets(trueConditionInstruction, falseConditionInstruction);
    if (leftOperand != null) {
      leftOperand.accept(this);
    }
    // The left operand is visited with this expression's own targets pushed, so a nested
    // short-circuit inside it jumps to these conditions.
    resetCurrentValue(PhpAccessInstruction.Access.READ_ACCESS);
    popConditionTargets();

    addInstruction(conditionHost);
    addInstruction(trueBranchFirst ? trueConditionInstruction : falseConditionInstruction);

    Stack<PhpConditionInstructionImpl> firstBranch = trueBranchFirst ? myTrueTargets : myFalseTargets;
    if (firstBranch.empty()) {
      jump(binaryOut);
    }
    else {
      jump((PhpInstructionImpl)firstBranch.peek());
    }

    // Restarts from the host so the second condition instruction also follows it.
    lastInstruction = conditionHost;

    PhpConditionInstructionImpl shortCircuitInstruction = trueBranchFirst ? falseConditionInstruction : trueConditionInstruction;
    addInstruction(shortCircuitInstruction);

    PsiElement rightOperand = expression.getRightOperand();
    if (rightOperand != null) {
      rightOperand.accept(this);
    }
    // The second condition keeps the right operand, which is evaluated only on its path.
    shortCircuitInstruction.setShortCircuitRightOperand(rightOperand);
    resetCurrentValue(PhpAccessInstruction.Access.READ_ACCESS);

    // Both exits meet at binaryOut unless the first exit jumped to an enclosing branch.
    addInstruction(binaryOut);
  }

  public void visitPhpTernaryExpression(TernaryExpression expression) {
    if (!shouldProcess(expression)) {
      return;
    }

    final PhpPsiElement condition = expression.getCondition();
    final PhpPsiElement trueVariant = expression.getTrueVariant();
    final PhpPsiElement falseVariant = expression.getFalseVariant();
    processTrueFalseExpression(condition, PhpAccessInstruction.Access.READ_ACCESS, trueVariant, falseVariant);
  }

  /**
   * @param condition         condition of the true/false branches
   * @param conditionAccess   access with which the {@code condition} is applicable
   * @param trueVariant       true variant, or {@code null} if absent
   * @param falseVariant      false variant, or {@code null} if absent
   */
  public void processTrueFalseExpression(@Nullable PsiElement condition,
                                         @NotNull PhpAccessInstruction.Access conditionAccess,
                                         @Nullable PsiElement trueVariant,
                                         @Nullable PsiElement falseVariant) {
    processTrueFalseExpression(condition, conditionAccess, trueVariant, falseVariant, () -> {});
  }

  /**
   * Layout: condition, host, true condition, true variant, jump to ternaryOut, then back at the
   * host the false condition and false variant. For $a ?? $b the left operand appears twice, as
   * the condition with ISSET access and as the true variant with a read. falseVariantCallback runs
   * only when a false variant exists.
   */
  private void processTrueFalseExpression(@Nullable PsiElement condition,
                                          @NotNull PhpAccessInstruction.Access conditionAccess,
                                          @Nullable PsiElement trueVariant,
                                          @Nullable PsiElement falseVariant,
                                          Runnable falseVariantCallback) {
    PhpMarkerInstruction ternaryOut = new PhpMarkerInstruction();
    PhpHostInstructionImpl conditionHost = createHostInstruction(condition);
    PhpConditionInstructionImpl trueConditionInstruction = createTrueConditionInstruction(condition);
    PhpConditionInstructionImpl falseConditionInstruction = createFalseConditionInstruction(condition, trueConditionInstruction);

    pushConditionTargets(trueConditionInstruction, falseConditionInstruction);
    if (condition != null) {
      // The condition's own value and its inner holders get conditionAccess through
      // myParentAccess, which is cleared right after.
      myParentAccess = conditionAccess;
      condition.accept(this);
      resetCurrentValue(conditionAccess);
      myParentAccess = null;
    }
    popConditionTargets();

    addInstruction(conditionHost);
    addInstruction(trueConditionInstruction);
    if (trueVariant != null) {
      trueVariant.accept(this);
      resetCurrentValue(PhpAccessInstruction.Access.READ_ACCESS);
    }

    jump(ternaryOut);
    lastInstruction = conditionHost;

    addInstruction(falseConditionInstruction);
    if (falseVariant != null) {
      falseVariant.accept(this);
      resetCurrentValue(PhpAccessInstruction.Access.READ_ACCESS);
      falseVariantCallback.run();
    }

    addInstruction(ternaryOut);
  }

  /**
   * Goes through the literal element by element: a key is read, and a value is reset with the
   * enclosing access when one is set, otherwise as a read.
   */
  public void visitPhpArrayCreationExpression(ArrayCreationExpression expression) {
    if (!shouldProcess(expression)) {
      return;
    }

    PsiElement[] children = expression.getChildren();
    for (PsiElement child: children) {
      IElementType childType = child.getNode().getElementType();
      if (PhpElementTypes.HASH_ARRAY_ELEMENT == childType) {
        PsiElement key = PhpPsiUtil.getChildOfType(child, PhpElementTypes.ARRAY_KEY);
        if (key != null) {
          key.accept(this);
          resetCurrentValue(PhpAccessInstruction.Access.READ_ACCESS);
        }
        PsiElement value = PhpPsiUtil.getChildOfType(child, PhpElementTypes.ARRAY_VALUE);
        if (value != null) {
          value.accept(this);
          resetCurrentValueWeak(PhpAccessInstruction.Access.READ_ACCESS);
        }
      }
      else if (PhpElementTypes.ARRAY_VALUE == childType) {
        child.accept(this);
        resetCurrentValueWeak(PhpAccessInstruction.Access.READ_ACCESS);
      }
    }
  }

  /**
   * Visits the holder first, reset weakly so an isset or empty access carries over, then reads the
   * index and leaves the whole access pending; in $a['k'] = 1 this gives a read of $a and a WRITE
   * access on the element.
   */
  public void visitPhpArrayAccessExpression(ArrayAccessExpression expression) {
    if (!shouldProcess(expression)) {
      return;
    }

    final PsiElement value = expression.getValue_2();
    if (value != null) {
      value.accept(this);
      resetCurrentValueWeak(PhpAccessInstruction.Access.READ_ACCESS);
    }

    final ArrayIndex arrayIndex = expression.getIndex();
    acceptArgumentExpression(arrayIndex);

    setCurrentValue(expression, false);
  }

  /**
   * Visits everything after the holder, such as a dynamic field name, then the holder, which is
   * reset with the enclosing access unless that access is absent or a write, in which case it is a
   * read. The field itself stays pending.
   */
  public void visitPhpFieldReference(FieldReference fieldReference) {
    if (!shouldProcess(fieldReference)) {
      return;
    }

    final PhpPsiElement classReference = fieldReference.getClassReference();
    if (classReference != null) {
      for (PhpPsiElement nextPsiSibling = classReference.getNextPsiSibling();
           nextPsiSibling != null;
           nextPsiSibling = nextPsiSibling.getNextPsiSibling()) {
        nextPsiSibling.accept(this);
      }

      classReference.accept(this);

      PhpAccessInstruction.Access access =
        myParentAccess == null || myParentAccess.isWrite() || myParentAccess.isWriteRef() ? PhpAccessInstruction.Access.READ_ACCESS : myParentAccess;
      resetCurrentValue(access);
    }

    setCurrentValue(fieldReference, false);
  }

  /**
   * Lays out one member reference that may use ?->. With ?->, a host splits into a not-null path
   * that runs the rest of the reference and a null path that skips it. The outermost ?-> reference
   * of a chain owns the shared out marker, while nested ones send their null path there and their
   * not-null path to a local marker, so a null at any link skips the rest of the chain. Without
   * ?-> the two callbacks just run in order.
   */
  private void processNullSafeCapableMemberReference(MemberReference reference, Runnable visitClassReference, Runnable visitRestOfReference) {
    final PhpPsiElement classReference = reference.getClassReference();
    final PhpHostInstructionImpl ifConditionHost = createHostInstruction(classReference);

    final boolean isNullSafeDeref = ((MemberReferenceImpl)reference).isNullSafeDereference();
    boolean outerMarkerIsMine = false;
    if (isNullSafeDeref) {
      if (myTopmostNullSafeMemberReferenceOutMarker.isEmpty() ||
          /* while we traverse through 'hierarchy' of all objects, we stop building outer '?'-marker
                 when we are at the top of that 'hierarchy'; so, here we check, if the element in outer marker is the current one,
                 and push own 'out' marker if not
               */
          !myTopmostNullSafeMemberReferenceOutMarker.peek().myApplicableMemberReferences.contains(reference)) {
        outerMarkerIsMine = true;
        myTopmostNullSafeMemberReferenceOutMarker.push(NullSafeMarkerOutInfo.create(reference));
      }
    }

    final PhpIfOutMarkerInstruction nullSafeCheckSucceedOutMarker = new PhpIfOutMarkerInstruction();

    PhpConditionInstructionImpl notNullInstruction = new PhpNullSafeDerefConditionInstructionImpl(classReference, true);
    PhpConditionInstructionImpl nullInstruction = new PhpNullSafeDerefConditionInstructionImpl(classReference, false);
    // set inverse of each other
    setInverseInstruction(notNullInstruction, nullInstruction);

    // Targets are pushed only for ?->, so branchings inside the holder see the not-null and null
    // conditions as their enclosing targets.
    if (isNullSafeDeref) {
      pushConditionTargets(notNullInstruction, nullInstruction);
    }
    visitClassReference.run();
    if (isNullSafeDeref) {
      popConditionTargets();

      addInstruction(ifConditionHost);
      addInstruction(notNullInstruction);
    }

    visitRestOfReference.run();

    if (isNullSafeDeref) {
      if (outerMarkerIsMine) {
        jump(myTopmostNullSafeMemberReferenceOutMarker.peek().myMarker);
      }
      else {
        jump(nullSafeCheckSucceedOutMarker);
      }

      // Back at the host, the null condition starts the path that skips the rest of the reference.
      lastInstruction = ifConditionHost;
      addInstruction(nullInstruction);
      // create complex instruction chain by adding out marker as one of predecessors of nested reference:
      if (outerMarkerIsMine) {
        // no outer references left, close the chain here
        addInstruction(myTopmostNullSafeMemberReferenceOutMarker.peek().myMarker);
        myTopmostNullSafeMemberReferenceOutMarker.pop();
      }
      else {
        // still some parent elements left, simulate 'double-exit' complex case:
        addInstruction(nullSafeCheckSucceedOutMarker);
        // The null path is moved from the local marker to the chain's shared marker, leaving the
        // local marker reachable only through the not-null path.
        nullSafeCheckSucceedOutMarker.getPredecessors().remove(nullInstruction);
        nullInstruction.join(myTopmostNullSafeMemberReferenceOutMarker.peek().myMarker);
      }
    }
  }

  /**
   * The method-name expression, when it isn't the argument list, and the holder are read before
   * the null-safe split; the arguments and the call instruction belong to the not-null path.
   */
  public void visitPhpMethodReference(MethodReference reference) {
    if (!shouldProcess(reference)) {
      return;
    }

    final ParameterList parameterList = reference.getParameterList();

    final PhpPsiElement classReference = reference.getClassReference();
    processNullSafeCapableMemberReference(reference, () -> {
      if (classReference != null) {
        final PhpPsiElement nextPsiSibling = classReference.getNextPsiSibling();
        if (nextPsiSibling != null && nextPsiSibling != parameterList) {
          nextPsiSibling.accept(this);
          resetCurrentValue(PhpAccessInstruction.Access.READ_ACCESS);
        }

        classReference.accept(this);
        resetCurrentValue(PhpAccessInstruction.Access.READ_ACCESS);
      }
    }, () -> {
      if (parameterList != null) {
        parameterList.accept(this);
      }

      processCall(reference);
    });
  }

  /**
   * Only the class part is read; the constant itself adds no instruction.
   */
  public void visitPhpClassConstantReference(final ClassConstantReference constantReference) {
    if (!shouldProcess(constantReference)) {
      return;
    }

    final PhpExpression classReference = constantReference.getClassReference();
    acceptArgumentExpression(classReference);
  }

  /**
   * Each statement gets its statement instruction before its children; the trailing reset reads a
   * leftover plain value but not an expression result.
   */
  public void visitPhpStatement(final Statement statement) {
    addStatementInstruction(statement);
    super.visitPhpStatement(statement);
    resetCurrentValueAfterStatement();
  }

  /**
   * Each branch is laid out as condition, host, true condition, body and a jump to ifOut; back at
   * the host the false condition leads to the next elseif or to the else body. Without an else the
   * last false condition falls through to ifOut.
   */
  public void visitPhpIf(If ifStatement) {
    addStatementInstruction(ifStatement);

    final PhpIfOutMarkerInstruction ifOutInstruction = new PhpIfOutMarkerInstruction();
    final PhpPsiElement condition = ifStatement.getCondition();
    final PhpHostInstructionImpl ifConditionHost = createHostInstruction(condition);
    final PhpConditionInstructionImpl trueIfConditionInstruction = createTrueConditionInstruction(condition);
    final PhpConditionInstructionImpl falseIfConditionInstruction = createFalseConditionInstruction(condition, trueIfConditionInstruction);

    pushConditionTargets(trueIfConditionInstruction, falseIfConditionInstruction);
    if (condition != null) {
      condition.accept(this);
      resetCurrentValue(PhpAccessInstruction.Access.READ_ACCESS);
    }
    popConditionTargets();

    addInstruction(ifConditionHost);
    addInstruction(trueIfConditionInstruction);
    final Statement thenStatement = ifStatement.getStatement();
    if (thenStatement != null) {
      thenStatement.accept(this);
    }
    jump(ifOutInstruction);

    lastInstruction = ifConditionHost;

    addInstruction(falseIfConditionInstruction);
    final ElseIf[] elseIfBranches = ifStatement.getElseIfBranches();
    for (ElseIf elseIfBranch : elseIfBranches) {
      final PhpPsiElement elseIfCondition = elseIfBranch.getCondition();
      final PhpHostInstructionImpl elseIfConditionHost = createHostInstruction(elseIfCondition);
      final PhpConditionInstructionImpl trueElseIfConditionInstruction = createTrueConditionInstruction(elseIfCondition);
      final PhpConditionInstructionImpl falseElseIfConditionInstruction =
        createFalseConditionInstruction(elseIfCondition, trueElseIfConditionInstruction);

      pushConditionTargets(trueElseIfConditionInstruction, falseElseIfConditionInstruction);
      if (elseIfCondition != null) {
        elseIfCondition.accept(this);
        resetCurrentValue(PhpAccessInstruction.Access.READ_ACCESS);
      }
      popConditionTargets();

      addInstruction(elseIfConditionHost);
      addInstruction(trueElseIfConditionInstruction);
      final Statement elseIfThenStatement = elseIfBranch.getStatement();
      if (elseIfThenStatement != null) {
        elseIfThenStatement.accept(this);
      }
      jump(ifOutInstruction);

      lastInstruction = elseIfConditionHost;

      addInstruction(falseElseIfConditionInstruction);
    }

    final Else elseBranch = ifStatement.getElseBranch();
    if (elseBranch != null) {
      final PhpPsiElement elseStatement = elseBranch.getStatement();
      if (elseStatement != null) {
        elseStatement.accept(this);
      }
    }

    addInstruction(ifOutInstruction);

    // Only when more than one path reaches ifOut are the first if's condition instructions
    // recorded on it; elseif conditions are not recorded.
    if (ifOutInstruction.getPredecessors().size() > 1) {
      ifOutInstruction.addAmbiguousInstructions(Arrays.<PhpInstruction>asList(trueIfConditionInstruction, falseIfConditionInstruction));
    }
  }

  /**
   * Layout: initialisers, loopBegin, every condition expression, host, true condition, body,
   * continue target, step expressions, loopEnd and a jump back to loopBegin; the false condition
   * leaves to forOut. With no conditions the condition instructions have a null element.
   */
  public void visitPhpFor(For forStatement) {
    addStatementInstruction(forStatement);

    final PhpMarkerInstruction loopBeginInstruction = new PhpMarkerInstruction();
    final PhpMarkerInstruction loopEndInstruction = new PhpMarkerInstruction();
    final PhpMarkerInstruction continueTargetInstruction = new PhpMarkerInstruction();
    final PhpMarkerInstruction forOutInstruction = new PhpMarkerInstruction();

    pushBreakContinueTargets(forStatement, forOutInstruction, continueTargetInstruction);

    final PhpPsiElement[] initialExpressions = forStatement.getInitialExpressions();
    for (PhpPsiElement initialExpression : initialExpressions) {
      initialExpression.accept(this);
      resetCurrentValueAfterStatement();
    }

    addInstruction(loopBeginInstruction);

    PhpConditionInstructionImpl trueConditionInstruction;
    PhpConditionInstructionImpl falseConditionInstruction;

    final PhpPsiElement[] conditionalExpressions = forStatement.getConditionalExpressions();
    final PhpHostInstructionImpl conditionHost = createLoopHostInstruction(forStatement);
    if (conditionalExpressions.length > 0) {
      // In for (; $a, $b; ) only $b decides the loop, as PHP uses the last expression, so it
      // anchors both condition instructions.
      final PhpPsiElement condition = conditionalExpressions[conditionalExpressions.length - 1];
      trueConditionInstruction = createTrueConditionInstruction(condition);
      falseConditionInstruction = createFalseConditionInstruction(condition, trueConditionInstruction);
    }
    else {
      trueConditionInstruction = createTrueConditionInstruction(null);
      falseConditionInstruction = createFalseConditionInstruction(null, trueConditionInstruction);
    }

    pushConditionTargets(trueConditionInstruction, falseConditionInstruction);
    for (PhpPsiElement conditionalExpression : conditionalExpressions) {
      conditionalExpression.accept(this);
      resetCurrentValue(PhpAccessInstruction.Access.READ_ACCESS);
    }
    popConditionTargets();

    addInstruction(conditionHost);
    addInstruction(trueConditionInstruction);

    final Statement loopBody = forStatement.getStatement();
    if (loopBody != null) {
      loopBody.accept(this);
    }

    // continue lands here, so the step expressions still run before the next test.
    addInstruction(continueTargetInstruction);

    final PhpPsiElement[] repeatedExpressions = forStatement.getRepeatedExpressions();
    for (PhpPsiElement repeatedExpression : repeatedExpressions) {
      repeatedExpression.accept(this);
      resetCurrentValue(PhpAccessInstruction.Access.READ_ACCESS);
    }

    addInstruction(loopEndInstruction);

    jump(loopBeginInstruction);

    lastInstruction = conditionHost;

    addInstruction(falseConditionInstruction);
    addInstruction(forOutInstruction);

    popBreakContinueTargets();
  }

  /**
   * continue jumps to loopBegin so the condition is re-evaluated; break goes to whileOut, which
   * follows the false condition.
   */
  public void visitPhpWhile(While whileStatement) {
    addStatementInstruction(whileStatement);

    final PhpMarkerInstruction loopBeginInstruction = new PhpMarkerInstruction();
    final PhpMarkerInstruction loopEndInstruction = new PhpMarkerInstruction();
    final PhpMarkerInstruction whileOutInstruction = new PhpMarkerInstruction();

    pushBreakContinueTargets(whileStatement, whileOutInstruction, loopBeginInstruction);

    addInstruction(loopBeginInstruction);

    final PhpPsiElement condition = whileStatement.getCondition();
    final PhpHostInstructionImpl conditionHost = createLoopHostInstruction(whileStatement);
    final PhpConditionInstructionImpl trueConditionInstruction = createTrueConditionInstruction(condition);
    final PhpConditionInstructionImpl falseConditionInstruction = createFalseConditionInstruction(condition, trueConditionInstruction);

    pushConditionTargets(trueConditionInstruction, falseConditionInstruction);
    if (condition != null) {
      condition.accept(this);
      resetCurrentValue(PhpAccessInstruction.Access.READ_ACCESS);
    }
    popConditionTargets();

    addInstruction(conditionHost);
    addInstruction(trueConditionInstruction);

    final Statement whileBody = whileStatement.getStatement();
    if (whileBody != null) {
      whileBody.accept(this);
    }

    addInstruction(loopEndInstruction);

    jump(loopBeginInstruction);

    lastInstruction = conditionHost;

    addInstruction(falseConditionInstruction);
    addInstruction(whileOutInstruction);

    popBreakContinueTargets();
  }

  /**
   * The body runs before the first test; continue goes to the marker in front of the condition,
   * and the true condition jumps back to loopBegin.
   */
  public void visitPhpDoWhile(DoWhile doWhileStatement) {
    addStatementInstruction(doWhileStatement);

    final PhpMarkerInstruction loopBeginInstruction = new PhpMarkerInstruction();
    final PhpMarkerInstruction doWhileOutInstruction = new PhpMarkerInstruction();
    final PhpMarkerInstruction whileConditionStartMarker = new PhpMarkerInstruction();

    pushBreakContinueTargets(doWhileStatement, doWhileOutInstruction, whileConditionStartMarker);

    addInstruction(loopBeginInstruction);

    final Statement doWhileBody = doWhileStatement.getStatement();
    if (doWhileBody != null) {
      doWhileBody.accept(this);
    }

    final PhpPsiElement condition = doWhileStatement.getCondition();
    final PhpHostInstructionImpl conditionHost = createLoopHostInstruction(doWhileStatement);
    final PhpConditionInstructionImpl trueConditionInstruction = createTrueConditionInstruction(condition);
    final PhpConditionInstructionImpl falseConditionInstruction = createFalseConditionInstruction(condition, trueConditionInstruction);

    pushConditionTargets(trueConditionInstruction, falseConditionInstruction);
    addInstruction(whileConditionStartMarker);
    if (condition != null) {
      condition.accept(this);
      resetCurrentValue(PhpAccessInstruction.Access.READ_ACCESS);
    }
    popConditionTargets();

    addInstruction(conditionHost);
    addInstruction(trueConditionInstruction);

    jump(loopBeginInstruction);

    lastInstruction = conditionHost;

    addInstruction(falseConditionInstruction);
    addInstruction(doWhileOutInstruction);

    popBreakContinueTargets();
  }

  /**
   * The iterated expression is read once before loopBegin; the host then enters the body or,
   * unless the array is a non-empty literal, jumps to the out marker for zero iterations. Keys and
   * values are written at the start of each iteration, continue goes to loopEnd, and a second host
   * after loopEnd jumps back to loopBegin.
   */
  public void visitPhpForeach(ForeachStatement foreachStatement) {
    addStatementInstruction(foreachStatement);

    final PhpMarkerInstruction loopBeginInstruction = new PhpMarkerInstruction();
    final PhpMarkerInstruction loopEndInstruction = new PhpMarkerInstruction();

    final PsiElement array = PhpWorkaroundUtil.getForeachArray(foreachStatement);
    final PhpForeachOutInstruction foreachOutInstruction = createForeachOutInstruction(array);

    pushBreakContinueTargets(foreachStatement, foreachOutInstruction, loopEndInstruction);

    if (array != null) {
      array.accept(this);
      resetCurrentValue(PhpAccessInstruction.Access.READ_ACCESS);
    }

    addInstruction(loopBeginInstruction);

    PhpForeachHostInstructionImpl foreachHost = new PhpForeachHostInstructionImpl(foreachStatement);
    foreachOutInstruction.setForeachHost(foreachHost);
    addInstruction(foreachHost);

    // A literal such as [1, 2] always iterates, so no skip edge is added and build() records no
    // skipped-loop predecessor.
    if (!nonEmptyLiteralArray(array)) {
      jump(foreachOutInstruction);
    }
    lastInstruction = foreachHost;

    final List<PhpReference> keys = PhpPsiUtil.getChildren(foreachStatement, PhpReference.INSTANCEOF);
    for (PhpReference key : keys) {
      // the iterated array itself is already processed above
      if (key != array) {
        key.accept(this);
        resetCurrentValue(getForeachKeyValueAccessTypeByPrevSibling(key));
      }
    }
    // A @var comment after the last key or value is declared inside the loop, before the body.
    if (!keys.isEmpty()) {
      processFollowingDocComment(keys.get(keys.size() - 1));
    }

    final Statement loopBodyStatement = foreachStatement.getStatement();
    if (loopBodyStatement != null) {
      loopBodyStatement.accept(this);
    }

    addInstruction(loopEndInstruction);

    final PhpHostInstructionImpl foreachHostEnd = createHostInstruction(foreachStatement);
    addInstruction(foreachHostEnd);
    jump(loopBeginInstruction);
    // The loop's exit starts at the trailing host, after the back edge.
    lastInstruction = foreachHostEnd;

    addInstruction(foreachOutInstruction);

    popBreakContinueTargets();
  }

  /**
   * True only for an array literal with at least one element; [] and any non-literal give false.
   */
  private static boolean nonEmptyLiteralArray(PsiElement array) {
    return array instanceof ArrayCreationExpression &&
           ArrayCreationExpressionImpl.children((ArrayCreationExpression)array).limit(1).size() >= 1;
  }

  /**
   * The out marker carries the iterated variable's name, or null for other expressions and for
   * variables with an empty name.
   */
  @NotNull
  private static PhpForeachOutInstruction createForeachOutInstruction(PsiElement array) {
    if (array instanceof Variable) {
      final String arrayName = ((Variable)array).getName();

      if (StringUtil.isNotEmpty(arrayName)) {
        return new PhpForeachOutInstruction(arrayName);
      }
    }

    return new PhpForeachOutInstruction(null);
  }

  /**
   * Keys and values written through & get WRITE_REF_ACCESS.
   */
  private static PhpAccessInstruction.Access getForeachKeyValueAccessTypeByPrevSibling(@NotNull PhpReference key) {
    if (PhpCodeInsightUtil.isForeachKeyOrValueAssignedByReference(key)) {
      return PhpAccessInstruction.Access.WRITE_REF_ACCESS;
    }

    return PhpAccessInstruction.Access.WRITE_ACCESS;
  }

  /**
   * All case tests come first in source order, each reading its argument and adding a host, a true
   * condition bound to that case's body marker and, back at the host, a false condition leading to
   * the next test. After the last failed test flow goes to default or the out marker. Bodies are
   * then laid out in source order with no jumps between them, which models fall-through; break and
   * continue both target switchOut.
   */
  public void visitPhpSwitch(PhpSwitch switchStatement) {
    addStatementInstruction(switchStatement);

    PhpMarkerInstruction switchOutInstruction = new PhpMarkerInstruction();
    PhpMarkerInstruction defaultStatementBegin = null;

    pushBreakContinueTargets(switchStatement, switchOutInstruction, switchOutInstruction);

    final PsiElement switchArgument = switchStatement.getArgument();
    if (switchArgument != null) {
      switchArgument.accept(this);
      resetCurrentValue(PhpAccessInstruction.Access.READ_ACCESS);
    }

    final PhpCase[] allCases = switchStatement.getAllCases();
    final PhpCase defaultCase = switchStatement.getDefaultCase();
    final PhpMarkerInstruction[] caseStatementBegins = new PhpMarkerInstruction[allCases.length];

    for (int i = 0; i < allCases.length; i++) {
      // The default case adds no test; its body marker is reached only from the final jump or by
      // fall-through.
      if (allCases[i] == defaultCase) {
        defaultStatementBegin = new PhpMarkerInstruction();
        caseStatementBegins[i] = defaultStatementBegin;
      }
      else {
        final PsiElement caseArgument = allCases[i].getArgument();
        if (caseArgument != null) {
          caseArgument.accept(this);
          resetCurrentValue(PhpAccessInstruction.Access.READ_ACCESS);
        }

        caseStatementBegins[i] = new PhpMarkerInstruction();

        final PhpHostInstructionImpl caseHost = createHostInstruction(allCases[i]);
        addInstruction(caseHost);

        PhpCaseConditionInstructionImpl lastCaseConditionInstruction =
          new PhpCaseConditionInstructionImpl(caseArgument, switchArgument, caseStatementBegins[i]);
        addInstruction(lastCaseConditionInstruction);
        lastInstruction = caseHost;

        PhpBaseCaseConditionInstructionImpl falseInstruction =
          new PhpBaseCaseConditionInstructionImpl(caseArgument, switchArgument, false);
        addInstruction(falseInstruction);

        // The matching and failing case conditions are each other's inverse.
        falseInstruction.setInverseInstruction(lastCaseConditionInstruction);
        lastCaseConditionInstruction.setInverseInstruction(falseInstruction);
      }
    }

    jump(defaultStatementBegin != null ? defaultStatementBegin : switchOutInstruction);

    for (int i = 0; i < allCases.length; i++) {
      addInstruction(caseStatementBegins[i]);
      // A doc comment after the case label is visited at the start of that case's body.
      processFollowingDocComment(allCases[i].getArgument());
      PsiElement caseStatement = allCases[i].getStatement();
      if (caseStatement != null) {
        caseStatement.accept(this);
      }
    }

    addInstruction(switchOutInstruction);

    popBreakContinueTargets();
  }

  /**
   * Each arm condition is read, then a host, a true condition, the arm's body and a jump to
   * matchOut; back at the host a false condition leads to the next condition. An arm with two
   * conditions therefore has its body laid out twice, once per condition.
   */
  public void visitPhpMatchExpression(PhpMatchExpression matchExpression) {
    PhpMarkerInstruction matchOutInstruction = new PhpMarkerInstruction();

    acceptArgumentExpression(matchExpression.getArgument());

    PhpDefaultMatchArm defaultArm = matchExpression.getDefaultMatchArm();
    List<PhpMatchArm> arms = matchExpression.getMatchArms();
    for (int i = 0; i < arms.size(); i++) {
      final List<PhpExpression> conditions = arms.get(i).getConditions();
      for (int j = 0; j < conditions.size(); j++) {
        final PhpExpression condition = conditions.get(j);
        acceptArgumentExpression(condition);

        final PhpHostInstructionImpl armHost = createHostInstruction(condition);
        addInstruction(armHost);

        addInstruction(new PhpMatchArmConditionInstruction(condition, true));
        acceptArgumentExpression(arms.get(i).getBodyExpression());

        jump(matchOutInstruction);

        // Without a default arm the last condition gets no false branch, so no path leaves the
        // match without one condition holding.
        if (defaultArm == null && i == arms.size() - 1 && j == conditions.size() - 1) {
          continue;
        }

        lastInstruction = armHost;
        addInstruction(new PhpMatchArmConditionInstruction(condition, false));
      }
    }

    if (defaultArm != null) {
      acceptArgumentExpression(defaultArm.getBodyExpression());
    }

    addInstruction(matchOutInstruction);
  }

  /**
   * Visits and reads an optional expression; null adds nothing.
   */
  private void acceptArgumentExpression(PhpExpression argument) {
    if (argument != null) {
      argument.accept(this);
      resetCurrentValue(PhpAccessInstruction.Access.READ_ACCESS);
    }
  }

  /**
   * Layout: read of the returned value, an exit marker, the return instruction and a jump to the
   * exit. Inside try/finally the flow first jumps to the innermost finally, the finally blocks
   * chain outward, and the outermost end leads to the return instruction.
   */
  public void visitPhpReturn(PhpReturn returnStatement) {
    addStatementInstruction(returnStatement);

    final PsiElement argument = returnStatement.getArgument();
    if (argument != null) {
      argument.accept(this);
      resetCurrentValue(PhpAccessInstruction.Access.READ_ACCESS);
    }

    addInstruction(new PhpExitMarkerInstruction());
    PhpReturnInstructionImpl returnInstruction = new PhpReturnInstructionImpl(returnStatement, argument);

    if (!myFinallyBlocks.isEmpty()) {
      // Index 0 is the outermost block; nested blocks are already chained to their outer ones by
      // addNextFinallyBlock.
      PhpFinallyInstructionsBlock lastFinally = myFinallyBlocks.get(0);
      lastFinally.addSuccessor(returnInstruction);

      PhpFinallyInstructionsBlock topFinally = myFinallyBlocks.get(myFinallyBlocks.size() - 1);
      jump(topFinally.getFirstInstruction());
    }

    // After the jump into finally the flow is interrupted, so the return instruction is then
    // reached only from the outermost finally's end.
    addInstruction(returnInstruction);
    jump(myExitInstruction);
  }

  /**
   * Key and value are visited without a reset of their own, then the yield instruction is added;
   * the last one visited stays pending for the next reset.
   */
  public void visitPhpYield(PhpYield yieldStatement) {
    if (!shouldProcess(yieldStatement)) {
      return;
    }

    PsiElement key = yieldStatement.getArgument();
    if (key != null) {
      key.accept(this);
    }
    PsiElement value = PhpYieldImpl.getValue(yieldStatement);
    if (value != null) {
      value.accept(this);
    }
    addInstruction(new PhpYieldInstructionImpl(key, value));
  }

  /**
   * The argument is read, then a break instruction naming the target statement, null when no loop
   * or switch encloses it, then a jump to the target's break marker, through finally when needed.
   * With no target no jump is made.
   */
  public void visitPhpBreak(PhpBreak breakStatement) {
    addStatementInstruction(breakStatement);

    PsiElement argument = breakStatement.getArgument();
    if (argument != null) {
      argument.accept(this);
      resetCurrentValue(PhpAccessInstruction.Access.READ_ACCESS);
    }

    final BreakContinueTarget breakContinueTarget = getBreakContinueTarget(argument);
    final PhpBreakContinueInstructionImpl breakContinueInstruction = createBreakContinueInstruction(breakContinueTarget);

    addInstruction(breakContinueInstruction);

    if (breakContinueTarget != null) {
      processBreakContinueWithFinally(breakContinueTarget, breakContinueTarget.getBreakTarget());
    }
  }

  /**
   * Same as break, but the jump goes to the target's continue marker.
   */
  public void visitPhpContinue(PhpContinue continueStatement) {
    addStatementInstruction(continueStatement);

    PsiElement argument = continueStatement.getArgument();
    if (argument != null) {
      argument.accept(this);
      resetCurrentValue(PhpAccessInstruction.Access.READ_ACCESS);
    }

    final BreakContinueTarget breakContinueTarget = getBreakContinueTarget(argument);
    final PhpBreakContinueInstructionImpl breakContinueInstruction = createBreakContinueInstruction(breakContinueTarget);

    addInstruction(breakContinueInstruction);

    if (breakContinueTarget != null) {
      processBreakContinueWithFinally(breakContinueTarget, breakContinueTarget.getContinueTarget());
    }
  }

  /**
   * Goes through the innermost finally only when its try starts after the target statement,
   * meaning the try sits inside the loop: in while (...) { try { break; } finally { ... } } the
   * finally end leads to the loop's marker, while a loop inside the try jumps directly.
   */
  private void processBreakContinueWithFinally(@NotNull BreakContinueTarget breakContinueTarget, @NotNull PhpInstructionImpl nextInstruction) {
    PhpFinallyInstructionsBlock topFinallyBlock = getTopFinallyBlock();
    if (topFinallyBlock != null) {
      final int tryStartOffset = topFinallyBlock.getTryStartOffset();
      final int loopStartOffset = breakContinueTarget.getStatement().getTextRange().getStartOffset();
      if (tryStartOffset > loopStartOffset) {
        topFinallyBlock.addSuccessor(nextInstruction);
        jump(topFinallyBlock.getFirstInstruction());
        return;
      }
    }

    jump(nextInstruction);
  }

  /**
   * A backward goto jumps straight to its known label; a forward one adds a placeholder marker,
   * remembers it under the label and interrupts flow until visitPhpGotoLabel links it.
   */
  public void visitPhpGoto(final PhpGoto gotoStatement) {
    if (!shouldProcess(gotoStatement)) {
      return;
    }

    final String label = gotoStatement.getName();

    addStatementInstruction(gotoStatement);

    final Map<String, PhpGotoLabelDefinitionInstructionImpl> labelToDefinitionInstruction = getLabelToDefinitionInstructionMap();
    final PhpGotoLabelDefinitionInstructionImpl labelInstruction = labelToDefinitionInstruction.get(label);

    if (labelInstruction == null) {
      // The target label is ahead the goto instruction
      final PhpMarkerInstruction marker = new PhpMarkerInstruction();

      final MultiMap<String, PhpMarkerInstruction> labelToGotoInstruction = getLabelToGotoInstructionMap();
      labelToGotoInstruction.putValue(label, marker);

      addInstruction(marker);

      interruptFlow();
    }
    else {
      jump(labelInstruction);
    }
  }

  /**
   * Registers the label, replacing an earlier label of the same name, and links every pending
   * forward goto to it; gotos met later jump backwards directly.
   */
  public void visitPhpGotoLabel(final PhpGotoLabel gotoLabel) {
    if (!shouldProcess(gotoLabel)) {
      return;
    }

    final String label = gotoLabel.getName();
    final PhpGotoLabelDefinitionInstructionImpl labelInstruction = new PhpGotoLabelDefinitionInstructionImpl(gotoLabel);
    final Map<String, PhpGotoLabelDefinitionInstructionImpl> labelToDefinitionInstruction = getLabelToDefinitionInstructionMap();

    labelToDefinitionInstruction.put(label, labelInstruction);

    addInstruction(labelInstruction);

    final MultiMap<String, PhpMarkerInstruction> labelToGotoInstruction = getLabelToGotoInstructionMap();
    final Collection<PhpMarkerInstruction> gotoInstructions = labelToGotoInstruction.get(label);

    for (PhpMarkerInstruction instruction : gotoInstructions) {
      instruction.join(labelInstruction);
    }
  }

  /**
   * Each argument gets UNSET_ACCESS, applied to the value left pending by that argument.
   */
  public void visitPhpUnset(final PhpUnset unsetStatement) {
    if (!shouldProcess(unsetStatement)) {
      return;
    }

    addStatementInstruction(unsetStatement);

    final PhpPsiElement[] arguments = unsetStatement.getArguments();
    for (PhpPsiElement argument : arguments) {
      if (argument != null) {
        argument.accept(this);
        resetCurrentValue(PhpAccessInstruction.Access.UNSET_ACCESS);
      }
    }
  }

  /**
   * global $x binds the local name by reference, recorded as WRITE_REF_ACCESS.
   */
  public void visitPhpGlobal(final Global globalStatement) {
    if (!shouldProcess(globalStatement)) {
      return;
    }

    addStatementInstruction(globalStatement);

    for (Variable variable : globalStatement.getVariables()) {
      if (variable != null) {
        variable.accept(this);
        resetCurrentValue(PhpAccessInstruction.Access.WRITE_REF_ACCESS);
      }
    }
  }

  /**
   * Each static variable is written; its initial value is not visited here.
   */
  public void visitPhpStaticStatement(final PhpStaticStatement staticStatement) {
    if (!shouldProcess(staticStatement)) {
      return;
    }

    addStatementInstruction(staticStatement);

    for (AssignmentExpression declaration : staticStatement.getDeclarations()) {
      final PhpPsiElement variable = declaration.getVariable();
      if (variable != null) {
        variable.accept(this);
        resetCurrentValue(PhpAccessInstruction.Access.WRITE_ACCESS);
      }
    }
  }

  public void visitPhpEchoStatement(final PhpEchoStatement echoStatement) {
    if (!shouldProcess(echoStatement)) {
      return;
    }

    addStatementInstruction(echoStatement);

    for (PhpPsiElement argument : echoStatement.getArguments()) {
      argument.accept(this);
      resetCurrentValue(PhpAccessInstruction.Access.READ_ACCESS);
    }
  }

  /**
   * The statement instruction comes first; the flow of the thrown expression is built by
   * visitPhpThrowExpression.
   */
  public void visitPhpThrow(PhpThrow throwStatement) {
    if (!shouldProcess(throwStatement)) {
      return;
    }

    addStatementInstruction(throwStatement);
    PsiElement throwExpression = throwStatement.getFirstPsiChild();
    if (throwExpression != null) {
      throwExpression.accept(this);
    }
  }

  /**
   * Layout: read of the thrown value, an exit marker, and a throw instruction holding a snapshot
   * of the enclosing catch hosts, followed by a jump to the exit. The throw passes through the
   * finally blocks when it is inside a catch or when the innermost finally has no catch clauses,
   * with the outermost finally end leading to the throw instruction.
   */
  public void visitPhpThrowExpression(PhpThrowExpression throwExpression) {
    if (!shouldProcess(throwExpression)) {
      return;
    }

    PhpInstructionImpl lastInstructionInThrow = null;
    final PhpExpression argument = throwExpression.getArgument();
    if (argument != null) {
      argument.accept(this);
      resetCurrentValue(PhpAccessInstruction.Access.READ_ACCESS);
      lastInstructionInThrow = lastInstruction;
    }

    addInstruction(new PhpExitMarkerInstruction());
    PhpLinearInstructionImpl throwInstruction = new PhpThrowInstructionImpl(throwExpression, argument, new ArrayList<>(myCatchMatchingList));

    if (!myFinallyBlocks.isEmpty()) {
      PhpFinallyInstructionsBlock topFinally = myFinallyBlocks.get(myFinallyBlocks.size() - 1);

      final boolean insideCatch = PhpPsiUtil.getParentByCondition(throwExpression, Catch.INSTANCEOF) != null;
      if (insideCatch || !topFinally.haveCatchClauses()) {
        if (insideCatch && lastInstructionInThrow != null) {
          // For a throw from a catch, the last instruction of the thrown value is flagged with
          // setTerminatesAfterFinally.
          lastInstructionInThrow.setTerminatesAfterFinally();
        }

        jump(topFinally.getFirstInstruction());

        PhpFinallyInstructionsBlock lastFinally = myFinallyBlocks.get(0);
        lastFinally.addSuccessor(throwInstruction);
      }
    }

    addInstruction(throwInstruction);
    jump(myExitInstruction);
  }

  /**
   * Creates this try's finally block, chained to enclosing ones, and one catch host per catch
   * clause, pushed on myCatchMatchingList before the body so calls and throws inside capture them.
   * After the body, flow goes to tryInstructionOut, the finally entry when there is a finally.
   * Each catch then adds host, true condition, catch body and a jump to tryInstructionOut, and its
   * false condition leads to the next catch host.
   */
  public void visitPhpTry(Try tryStatement) {
    if (!shouldProcess(tryStatement)) {
      return;
    }

    final Catch[] catches = tryStatement.getCatchClauses();
    final Finally finallyBlock = tryStatement.getFinallyBlock();
    int startOffset = tryStatement.getTextRange().getStartOffset();
    final PhpFinallyInstructionsBlock finallyInstructions =
      PhpFinallyInstructionsBlock.createFinallyInstructionsBlock(finallyBlock, catches.length > 0, startOffset);
    addNextFinallyBlock(finallyInstructions);
    // Without finally, a plain marker joins the normal exits of the body and the catches.
    final PhpMarkerInstruction tryInstructionOut = finallyInstructions == null ? new PhpMarkerInstruction() : finallyInstructions.getFirstInstruction();
    final PhpHostInstructionImpl[] catchConditionHosts = new PhpHostInstructionImpl[catches.length];

    // Create catch hosts
    for (int i = 0; i < catches.length; i++) {
      catchConditionHosts[i] = createHostInstruction(tryStatement);
      myCatchMatchingList.add(catchConditionHosts[i]);
    }

    final PhpTryInstructionImpl tryInstruction = new PhpTryInstructionImpl(tryStatement);
    addInstruction(tryInstruction);

    final Statement tryBody = tryStatement.getStatement();
    if (tryBody != null) {
      tryBody.accept(this);
    }

    if (!myCatchMatchingList.isEmpty() && myCatchMatchingList.get(myCatchMatchingList.size() - 1).getPredecessors().isEmpty()) {
      // Nothing in the try body reached the catch hosts, so they are linked to the try instruction
      tryInstruction.addCatchTargets(myCatchMatchingList);
    }

    jump(tryInstructionOut);

    // Process catches
    // Pop self hosts
    for (int i = 0; i < catches.length; i++) {
      myCatchMatchingList.remove(myCatchMatchingList.size() - 1);
    }

    PhpCatchConditionInstructionImpl lastFalseCatchConditionInstruction = null;
    for (int i = 0; i < catches.length; i++) {
      final PhpHostInstructionImpl conditionHost = catchConditionHosts[i];
      final Catch aCatch = catches[i];
      final Variable exceptionVariable = aCatch.getException();
      final Collection<ClassReference> exceptionTypes = aCatch.getExceptionTypes();
      final PhpCatchConditionInstructionImpl trueCatchConditionInstruction =
        createTrueCatchConditionInstruction(exceptionTypes, exceptionVariable);
      final PhpCatchConditionInstructionImpl falseCatchConditionInstruction =
        createFalseCatchConditionInstruction(exceptionTypes, exceptionVariable);

      addInstruction(conditionHost);
      addInstruction(trueCatchConditionInstruction);

      catches[i].accept(this);

      jump(tryInstructionOut);

      lastInstruction = conditionHost;
      addInstruction(falseCatchConditionInstruction);

      lastFalseCatchConditionInstruction = falseCatchConditionInstruction;
    }

    // An exception that no catch matches leaves from the last false condition to the exit.
    if (finallyInstructions == null) {
      if (lastFalseCatchConditionInstruction != null) {
        jump(myExitInstruction);
      }

      addInstruction(tryInstructionOut);
    }
    else {
      // This try's finally is removed before its own body is visited, so a return or break inside
      // the finally is not routed through it again.
      removeTopFinallyBlock();
      if (lastFalseCatchConditionInstruction != null) {
        jump(myExitInstruction);
      }

      addInstruction(tryInstructionOut);

      finallyBlock.accept(this);

      // The finally end follows the finally body; its other successors were added by the returns,
      // throws and breaks routed through it.
      addInstruction(finallyInstructions.getLastInstruction());
      if (lastFalseCatchConditionInstruction != null) {
        // Adds an edge from the finally end to the last false catch condition, which already leads
        // to the exit.
        lastInstruction.join(lastFalseCatchConditionInstruction);
      }

      final Collection<PhpInstruction> finallyBlockPredecessors = tryInstructionOut.getPredecessors();
      // If every path into the finally is an exit, nothing continues after the try: for try {
      // return 1; } finally { f(); } the only predecessor of the finally entry is the return's
      // exit marker, so code after the try is unreachable.
      if (!finallyBlockPredecessors.isEmpty() && finallyBlockPredecessors.stream().allMatch(PhpControlFlowBuilder::exitPointInstruction)) {
        interruptFlow();
      }
    }
  }

  private static boolean exitPointInstruction(PhpInstruction instruction) {
    return exitPointInstruction(instruction, new HashSet<>());
  }

  /**
   * An exit marker counts as an exit, a false catch condition counts, and any other marker counts
   * when all its predecessors other than itself do; anything else does not. A marker without
   * predecessors counts, and an instruction seen before answers false, which stops the recursion
   * on cycles.
   */
  private static boolean exitPointInstruction(PhpInstruction instruction, Collection<PhpInstruction> visited) {
    if (!visited.add(instruction)) {
      return false;
    }
    if (instruction instanceof PhpCatchConditionInstruction) {
      return !((PhpCatchConditionInstruction)instruction).getResult();
    }
    else if (instruction instanceof PhpExitMarkerInstruction) {
      return true;
    }
    else if (instruction instanceof PhpMarkerInstruction &&
             instruction.getPredecessors().stream().filter(predecessor -> predecessor != instruction).allMatch(
               predecessor -> exitPointInstruction(predecessor, visited))) {
      return true;
    }
    else {
      return false;
    }
  }

  /**
   * The new block's end gets the enclosing block's entry as a successor, and it inherits
   * haveCatchClauses when the enclosing block has them; null is ignored.
   */
  private void addNextFinallyBlock(@Nullable final PhpFinallyInstructionsBlock finallyBlock) {
    if (finallyBlock != null) {
      if (!myFinallyBlocks.isEmpty()) {
        PhpFinallyInstructionsBlock previousFinally = myFinallyBlocks.get(myFinallyBlocks.size() - 1);
        finallyBlock.addSuccessor(previousFinally.getFirstInstruction());

        if (previousFinally.haveCatchClauses()) {
          finallyBlock.setHaveCatchClauses(true);
        }
      }

      myFinallyBlocks.add(finallyBlock);
    }
  }

  @Nullable
  private PhpFinallyInstructionsBlock getTopFinallyBlock() {
    return !myFinallyBlocks.isEmpty() ? myFinallyBlocks.get(myFinallyBlocks.size() - 1) : null;
  }

  private void removeTopFinallyBlock() {
    if (!myFinallyBlocks.isEmpty()) {
      myFinallyBlocks.remove(myFinallyBlocks.size() - 1);
    }
  }

  /**
   * The caught exception variable is written first, then the catch body is visited.
   */
  public void visitPhpCatch(final Catch phpCatch) {
    if (!shouldProcess(phpCatch)) {
      return;
    }

    final Variable exceptionVariable = phpCatch.getException();
    if (exceptionVariable != null) {
      exceptionVariable.accept(this);
      resetCurrentValue(PhpAccessInstruction.Access.WRITE_ACCESS);
    }

    final Statement statement = phpCatch.getStatement();
    if (statement != null) {
      statement.accept(this);
    }
  }

  /**
   * The reset before setCurrentValue flushes any earlier pending value as a read, then this
   * variable becomes the pending value for the caller to reset with its own access.
   */
  public void visitPhpVariable(Variable variable) {
    if (!shouldProcess(variable)) {
      return;
    }

    super.visitPhpVariable(variable);

    resetCurrentValue(PhpAccessInstruction.Access.READ_ACCESS);
    setCurrentValue(variable, false);
    if (isShortArrowFunctionArgument(variable)) {
      // short arrow function's argument is the only expression inside it, so by default it takes value without any other conditions
      resetCurrentValue(PhpAccessInstruction.Access.READ_ACCESS);
    }
  }

  /**
   * True when expression is the direct body expression of a short arrow function, as $x in fn() =>
   * $x.
   */
  private static boolean isShortArrowFunctionArgument(@NotNull PhpExpression expression) {
    Function function = ObjectUtils.tryCast(expression.getParent(), Function.class);
    return function != null && function.isClosure() && FunctionImpl.isShortArrowFunction(function) &&
           FunctionImpl.getShortArrowFunctionArgument(function) == expression;
  }

  /**
   * Only a named variable inside a tag that PhpDocUtil.isDocVarType accepts declares a variable,
   * at the comment's position in the flow.
   */
  @Override
  public void visitPhpDocVariable(PhpDocVariable phpDocVariable) {
    if (!shouldProcess(phpDocVariable)) {
      return;
    }

    super.visitPhpDocVariable(phpDocVariable);

    final PhpDocTag tag = PhpPsiUtil.getParentByCondition(phpDocVariable, PhpDocTag.INSTANCEOF);
    if (tag != null && PhpDocUtil.isDocVarType(tag.getName())) {
      final CharSequence variableName = phpDocVariable.getNameCS();
      if (!StringUtil.isEmpty(variableName)) {
        addInstruction(new PhpVariableDocDeclarationInstructionImpl(variableName, phpDocVariable));
      }
    }
  }

  /**
   * The constant reference becomes pending; resetCurrentValue later records it unless its name is
   * built in.
   */
  public void visitPhpConstantReference(ConstantReference reference) {
    if (!shouldProcess(reference)) {
      return;
    }

    super.visitPhpConstantReference(reference);

    setCurrentValue(reference, false);
  }

  /**
   * Order: callee expression, arguments, the special flow of compact() or assert(), then the call
   * instruction.
   */
  public void visitPhpFunctionCall(FunctionReference reference) {
    if (!shouldProcess(reference)) {
      return;
    }

    final PhpPsiElement firstPsiChild = reference.getFirstPsiChild();
    final ParameterList parameterList = reference.getParameterList();

    if (firstPsiChild != null && firstPsiChild != parameterList) {
      firstPsiChild.accept(this);
      if (firstPsiChild instanceof Variable || firstPsiChild instanceof ArrayAccessExpression) {
        // call access value
        resetCurrentValue(PhpAccessInstruction.Access.READ_ACCESS);
      }
    }

    if (parameterList != null) {
      parameterList.accept(this);
    }

    final String functionName = reference.getName();
    if (functionName != null) {
      // Each argument, with array literals flattened, records a COMPACT_READ when it is a string
      // literal and a plain read otherwise, named by the text PhpCodeInsightUtil.toString gives;
      // compact('a', ['b']) reads $a and $b.
      if (PhpLangUtil.equalsFunctionNames(COMPACT_FUNCTION, functionName)) {
        if (parameterList != null) {
          for (PsiElement parameter : unwrapParameters(parameterList)) {
            if (parameter instanceof PhpPsiElement) {
              final CharSequence varName = PhpCodeInsightUtil.toString(parameter);
              if (!StringUtil.isEmpty(varName)) {
                PhpAccessInstruction.Access access = parameter instanceof StringLiteralExpression ? PhpAccessInstruction.Access.COMPACT_READ_ACCESS
                                                                                                  : PhpAccessInstruction.Access.READ_ACCESS;
                addInstruction(new PhpAccessVariableInstructionImpl((PhpPsiElement)parameter, varName, access));
              }
            }
          }
        }
      }
      else if (PhpLangUtil.equalsFunctionNames(ASSERT_FUNCTION, functionName) && parameterList != null) {
        // assert($cond): a false condition on the first argument interrupts the script, so code
        // after the call continues only through the true condition.
        PsiElement firstParam = parameterList.getParameter(0);
        if (firstParam != null) {
          PhpHostInstructionImpl ifConditionHost = createHostInstruction(reference);
          addInstruction(ifConditionHost);
          addInstruction(createFalseConditionInstruction(firstParam, null));
          interrupt();
          lastInstruction = ifConditionHost;
          addInstruction(createTrueConditionInstruction(firstParam));
        }
      }
    }

    processCall(reference);
  }

  /**
   * Flattens the call arguments so that array literals contribute their element values.
   */
  private static Collection<PsiElement> unwrapParameters(ParameterList parameterList){
    return Arrays.stream(parameterList.getParameters())
      .flatMap(PhpControlFlowBuilder::values)
      .collect(Collectors.toList());
  }

  /**
   * A key => value element yields only its value, a plain element is unwrapped through its first
   * child, and any other expression yields itself; null yields nothing.
   */
  private static Stream<PsiElement> values(PsiElement array) {
    if (array == null) {
      return Stream.empty();
    }
    if (array instanceof ArrayCreationExpression) {
      return ArrayCreationExpressionImpl.children((ArrayCreationExpression) array)
        .stream()
        .flatMap(e -> e instanceof ArrayHashElement
          ? StreamEx.of(((ArrayHashElement) e).getValue_2())
          : values(e.getFirstPsiChild()));
    }
    return Stream.of(array);
  }

  /**
   * Each call records a copy of the catch hosts in scope.
   */
  protected void processCall(@NotNull final FunctionReference reference) {
    addInstruction(new PhpCallInstructionImpl(reference, getCatchMatchingListCopy()));
  }

  /**
   * Class reference read, then arguments, then the constructor call with the catch hosts in scope;
   * the arguments get no function reference in getArgumentAccess, as their parent is not a
   * FunctionReference.
   */
  @Override
  public void visitPhpNewExpression(final NewExpression expression) {
    if (!shouldProcess(expression)) {
      return;
    }

    final ClassReference classReference = expression.getClassReference();
    acceptArgumentExpression(classReference);

    final ParameterList parameterList = expression.getParameterList();
    if (parameterList != null) {
      parameterList.accept(this);
    }

    addInstruction(new PhpConstructorCallInstructionImpl(expression, getCatchMatchingListCopy()));
  }

  /**
   * False only for the element on top of myAlreadyComputedAssignmentDependency, which was already
   * visited ahead of its assignment.
   */
  private boolean shouldProcess(PsiElement element) {
    return myAlreadyComputedAssignmentDependency.isEmpty() || myAlreadyComputedAssignmentDependency.peek() != element;
  }

  /**
   * Snapshot of myCatchMatchingList; with one host or none, a singleton or empty list is used
   * instead of a new ArrayList.
   */
  @NotNull
  private List<PhpHostInstruction> getCatchMatchingListCopy() {
    List<PhpHostInstruction> list =
      myCatchMatchingList.size() > 1 ? new ArrayList<>(myCatchMatchingList) : ContainerUtil.createMaybeSingletonList(ContainerUtil.getFirstItem(myCatchMatchingList));
    return list;
  }

  /**
   * Order: index dependency of the target, value read (by reference for =&), then the target
   * written with the value attached, and the target left pending as an expression result. $x = $x
   * + 1 gives read $x then write $x, and echo $a = 1 adds one more read of $a.
   */
  public void visitPhpAssignmentExpression(final AssignmentExpression expr) {
    if (!shouldProcess(expr)) {
      return;
    }

    final boolean assignByReference = PhpWorkaroundUtil.isAssignByReference(expr);

    final PhpPsiElement variable = expr.getVariable();

    PsiElement dependency = getAssignmentDependency(variable);
    if (dependency != null) {
      dependency.accept(this);
    }

    final PhpPsiElement value = expr.getValue_2();
    if (value != null) {
      value.accept(this);
      resetCurrentValue(assignByReference ? PhpAccessInstruction.Access.READ_REF_ACCESS : PhpAccessInstruction.Access.READ_ACCESS);
    }

    if (variable != null) {
      // The dependency sits on the skip stack while the target is visited, so the index is not
      // visited again.
      processWithSkippedAssignmentDependency(variable, dependency);

      PhpAccessInstruction.Access access = assignByReference ? PhpAccessInstruction.Access.WRITE_REF_ACCESS : PhpAccessInstruction.Access.WRITE_ACCESS;
      resetCurrentValue(access, value, true);
    }

    setCurrentValue(variable, true);
  }

  private void processWithSkippedAssignmentDependency(PsiElement variable, PsiElement dependency) {
    processWithSkippedAssignmentDependency(dependency, () -> {
      variable.accept(this);
    });
  }

  private void processWithSkippedAssignmentDependency(PsiElement dependency, Runnable r) {
    myAlreadyComputedAssignmentDependency.push(dependency);
    r.run();
    myAlreadyComputedAssignmentDependency.pop();
  }

  /**
   * Returns the index of an array-access target when it must be evaluated before the assigned
   * value: f() for $a[f()] = 1, $b[f()] for $a[$b[f()]] = 1, and null for $a[$i] = 1.
   */
  @Nullable
  private static PsiElement getAssignmentDependency(PsiElement element) {
    if (element instanceof ArrayAccessExpression) {
      // since we won't process variable in case of (nested) array access in {@link #visitPhpAssignmentExpression}
      // (and this dependency will be ignored by {@link #shouldProcess},
      // we will process it explicitly
      final ArrayIndex index = ((ArrayAccessExpression)element).getIndex();
      final PhpPsiElement indexValue = index != null ? index.getValue() : null;
      if (indexValue != null && assignmentDependency(indexValue)) {
        return indexValue;
      }
    }

    return null;
  }

  /**
   * Plain variables, constants and fields never count; an array access counts only if it has its
   * own dependency, and any other expression counts.
   */
  private static boolean assignmentDependency(@NotNull PhpPsiElement value) {
    return !(value instanceof Variable) && !(value instanceof ConstantReference) && !(value instanceof FieldReference) &&
           (!(value instanceof ArrayAccessExpression) || getAssignmentDependency(value) != null);
  }

  /**
   * ??= is laid out like $a ?? ($a = value), with the write in the false branch; other compound
   * operators read the value, read the target, then write it, so $a += $b gives read $b, read $a,
   * write $a.
   */
  @Override
  public void visitPhpSelfAssignmentExpression(SelfAssignmentExpression expression) {
    final PsiElement variable = expression.getVariable();

    final PsiElement dependency = getAssignmentDependency(variable);
    if (dependency != null) {
      dependency.accept(this);
    }

    final PsiElement value = expression.getValue_2();
    if (expression.getOperationType() == PhpTokenTypes.opCOALESCE_ASGN) {
      if (variable != null) {
        // The target is visited twice, as condition and as written value, and both visits run with
        // the index dependency on the skip stack.
        processWithSkippedAssignmentDependency(dependency, () -> {
          processTrueFalseExpression(variable, PhpAccessInstruction.Access.ISSET_ACCESS, null, value, () -> {
            processWithSkippedAssignmentDependency(variable, dependency);
            resetCurrentValue(PhpAccessInstruction.Access.WRITE_ACCESS);
          });
        });
      }

      return;
    }

    if (value != null) {
      value.accept(this);
      resetCurrentValue(PhpAccessInstruction.Access.READ_ACCESS);
    }

    if (variable != null) {
      // The reading visit runs with READ_ACCESS as parent access, so holders inside the target are
      // read too.
      withParentAccess(PhpAccessInstruction.Access.READ_ACCESS, () -> processWithSkippedAssignmentDependency(variable, dependency));
      resetCurrentValue(PhpAccessInstruction.Access.READ_ACCESS);

      processWithSkippedAssignmentDependency(variable, dependency);
      resetCurrentValue(PhpAccessInstruction.Access.WRITE_ACCESS);
    }
  }

  /**
   * The value is read first, then each unpacked target is written in order.
   */
  public void visitPhpMultiassignmentExpression(final MultiassignmentExpression multiassignmentExpression) {
    if (!shouldProcess(multiassignmentExpression)) {
      return;
    }

    final PsiElement value = multiassignmentExpression.getValue_2();
    if (value != null) {
      value.accept(this);
      resetCurrentValue(PhpAccessInstruction.Access.READ_ACCESS);
    }

    for (PhpPsiElement variable : MultiassignmentExpressionImpl.getUnpackedVariablesFromMultiAssignment(multiassignmentExpression)) {
      variable.accept(this);
      resetCurrentValue(PhpAccessInstruction.Access.WRITE_ACCESS);
    }
  }

  /**
   * Each argument is visited and reset with the access getArgumentAccess chooses for its position;
   * an empty list adds nothing.
   */
  public void visitPhpParameterList(ParameterList list) {
    if (!shouldProcess(list)) {
      return;
    }

    final PsiElement[] parameters = list.getParameters();
    if (parameters.length == 0) { // Quick return
      return;
    }

    FunctionReference functionReference = ObjectUtils.tryCast(list.getParent(), FunctionReference.class);

    // Each argument is reset individually, because its access depends on its index in the call
    for (int i = 0; i < parameters.length; i++) {
      parameters[i].accept(this);

      resetCurrentValue(getArgumentAccess(functionReference, i, parameters[i]));
    }
  }

  /**
   * Returns READ_ACCESS for anything but a variable, array access or field, and for the first
   * argument of a call that PhpDfaBaseStateConditionDFAnalyzer.isNotNullByPrimitiveTypeCheckers
   * accepts; otherwise a ReadOrReadRefAccess bound to the argument is returned. Since && binds
   * tighter than ||, the index test matters only together with that check.
   */
  @NotNull
  public static PhpAccessInstruction.Access getArgumentAccess(@Nullable FunctionReference functionReference, int parameterIndex, @NotNull PsiElement parameter) {
    boolean notPassByRef =
      functionReference != null && PhpDfaBaseStateConditionDFAnalyzer.isNotNullByPrimitiveTypeCheckers(functionReference);
    if (notPassByRef && parameterIndex <= 0 || !(parameter instanceof Variable) && !(parameter instanceof ArrayAccessExpression) &&
                                               !(parameter instanceof FieldReference)) {
      return PhpAccessInstruction.Access.READ_ACCESS;
    }

    return new PhpAccessInstruction.ReadOrReadRefAccess((RWAccess)parameter);
  }

  /**
   * Adds an interrupt-script instruction and ends the flow at the exit point.
   */
  protected void interrupt() {
    addInstruction(createInterruptScriptInstruction());
    jump(myExitInstruction);
  }

  private static PhpHostInstructionImpl createHostInstruction(PsiElement anchor) {
    return new PhpHostInstructionImpl(anchor);
  }

  private static PhpHostInstructionImpl createLoopHostInstruction(PsiElement anchor) {
    return new PhpLoopHostInstructionImpl(anchor);
  }

  private static PhpConditionInstructionImpl createTrueConditionInstruction(@Nullable PsiElement condition) {
    return new PhpConditionInstructionImpl(condition, true);
  }

  /**
   * Links the new false condition and the given true one as each other's inverse when the true one
   * is not null; assert passes null.
   */
  private static PhpConditionInstructionImpl createFalseConditionInstruction(@Nullable PsiElement condition,
                                                                             @Nullable PhpConditionInstructionImpl originalTrueConditionInstruction) {
    PhpConditionInstructionImpl instruction = new PhpConditionInstructionImpl(condition, false);
    setInverseInstruction(originalTrueConditionInstruction, instruction);
    return instruction;
  }

  private static void setInverseInstruction(@Nullable PhpConditionInstructionImpl originalTrueConditionInstruction,
                                            PhpConditionInstructionImpl instruction) {
    if (originalTrueConditionInstruction != null) {
      originalTrueConditionInstruction.setInverseInstruction(instruction);
      instruction.setInverseInstruction(originalTrueConditionInstruction);
    }
  }

  private static PhpCatchConditionInstructionImpl createTrueCatchConditionInstruction(@NotNull Collection<ClassReference> exceptionTypes,
                                                                                      @Nullable Variable exception) {
    return new PhpCatchConditionInstructionImpl(exceptionTypes, exception, true);
  }

  private static PhpCatchConditionInstructionImpl createFalseCatchConditionInstruction(@NotNull Collection<ClassReference> exceptionTypes,
                                                                                       @Nullable Variable exception) {
    return new PhpCatchConditionInstructionImpl(exceptionTypes, exception, false);
  }

  /**
   * The instruction names the target statement, or null when nothing encloses the break or
   * continue.
   */
  private static PhpBreakContinueInstructionImpl createBreakContinueInstruction(@Nullable BreakContinueTarget breakContinueTarget) {
    return new PhpBreakContinueInstructionImpl(breakContinueTarget != null ? breakContinueTarget.getStatement() : null);
  }

  private static PhpInterruptScriptInstructionImpl createInterruptScriptInstruction() {
    return new PhpInterruptScriptInstructionImpl();
  }

  private static PhpClassDeclarationInstructionImpl createClassDeclarationInstruction(@NotNull PhpClass phpClass) {
    return new PhpClassDeclarationInstructionImpl(phpClass);
  }

  private static PhpFunctionDeclarationInstructionImpl createFunctionDeclarationInstruction(Function function) {
    return new PhpFunctionDeclarationInstructionImpl(function);
  }

  /**
   * Pair of the foreach host that may skip its loop and the iterated variable's name, stored by
   * build() on the instruction after the loop.
   */
  public static class PhpSkippedLoopInstruction extends Pair<PhpInstruction, String> {
    public PhpSkippedLoopInstruction(PhpInstruction instruction, String loopArrayName) {
      super(instruction, loopArrayName);
    }

    public PhpInstruction getOriginalPredecessor() {
      return this.first;
    }

    public String getArrayName() {
      return this.second;
    }
  }
}
