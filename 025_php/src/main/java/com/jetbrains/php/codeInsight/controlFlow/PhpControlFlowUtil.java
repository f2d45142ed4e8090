/*
 * Walks PHP control-flow graphs forward or backward from one instruction, or scans a flow's
 * instruction array in order, and builds lookups and reference checks on those walks. Graph walks
 * are breadth-first over a queue, mark each instruction's num() in a BitSet, and let a processor
 * returning false stop expansion beyond that instruction only, while queued paths go on. Backward
 * walks pick predecessors through an AppendPredecessorsStrategy: all of them, only lower-numbered
 * than the current instruction, or only lower-numbered than the start. Every strategy can drop the
 * predecessor recorded for a skipped loop when alwaysNonEmptyArray proves the loop's array
 * non-empty, and that proof runs its own backward walk with a strategy that never prunes.
 */
package com.jetbrains.php.codeInsight.controlFlow;

import com.intellij.openapi.diagnostic.ControlFlowException;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ArrayUtil;
import com.intellij.util.Processor;
import com.jetbrains.php.PhpWorkaroundUtil;
import com.jetbrains.php.codeInsight.PhpScopeHolder;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessVariableInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpArrayAccessInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpCallInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpClassDeclarationInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpEntryPointInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpFunctionDeclarationInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpHostInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpStatementInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpAccessVariableInstructionImpl;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpInstructionImpl;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpLoopHostInstructionImpl;
import com.jetbrains.php.codeInsight.typeInference.PhpInstructionExplicitStopListener;
import com.jetbrains.php.codeInsight.typeInference.PhpVariableInferredTypeAnalyzerProcessor;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ArrayAccessExpression;
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpNamespace;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpUseList;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.elements.impl.ArrayCreationExpressionImpl;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.Deque;
import java.util.List;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PhpControlFlowUtil {
  /**
   * Used only by processFile to log exceptions that are swallowed there.
   */
  private static final Logger LOG = Logger.getInstance(PhpControlFlowUtil.class);

  private PhpControlFlowUtil() {
  }

  /**
   * Walks backward from instruction, not including it, only over predecessors numbered below it,
   * and finds the nearest write of arrayName on each path. Example: `$a = [1]` as the only earlier
   * write gives true, but if another path reaches the entry point with no write the result is
   * false.
   */
  public static boolean alwaysNonEmptyArray(final PhpInstruction instruction, final String arrayName) {
    final Ref<Boolean> alwaysNonEmpty = new Ref<>(Boolean.FALSE);
    final Ref<Boolean> ambiguity = new Ref<>(Boolean.FALSE);
    processPredecessors(instruction, false, IGNORE_INITIAL_BACK_EDGES_APPEND_PREDECESSOR_STRATEGY_WITHOUT_CHECKS, new PhpInstructionProcessor() {
      @Override
      public boolean processAccessVariableInstruction(PhpAccessVariableInstruction instruction) {
        // Instructions for other variables are passed over and their predecessors are still
        // followed.
        if (!PhpLangUtil.equalsVariableNames(instruction.getVariableName(), arrayName)) {
          return true;
        }

        final PhpAccessInstruction.Access access = instruction.getAccess();
        // A read or read-by-reference makes the contents uncertain, but the walk continues past it
        // to look for the defining write.
        if (access instanceof PhpAccessInstruction.ReadOrReadRefAccess) {
          ambiguity.set(Boolean.TRUE);
        }
        else if (access.isWrite()) {
          // The cast assumes the implementation class; a write whose value is not a non-empty
          // literal, for example a function call, counts as uncertain.
          if (nonEmptyElement(((PhpAccessVariableInstructionImpl)instruction).getAssignedValue())) {
            alwaysNonEmpty.set(Boolean.TRUE);
          }
          else {
            ambiguity.set(Boolean.TRUE);
          }
          // The nearest write decides this path, so earlier writes behind it are not visited.
          return false;
        }
        return true;
      }

      @Override
      public boolean processArrayAccessInstruction(PhpArrayAccessInstruction instruction) {
        // A write to an element such as `$a['k'] = 1` leaves the array with at least one element,
        // so this path is settled as non-empty.
        if (PhpLangUtil.equalsVariableNames(PhpVariableInferredTypeAnalyzerProcessor.getBaseVariableName(instruction), arrayName) &&
            instruction.getAccess().isWrite()) {
          alwaysNonEmpty.set(Boolean.TRUE);
          return false;
        }
        return true;
      }

      @Override
      public boolean processEntryPointInstruction(PhpEntryPointInstruction instruction) {
        // Reaching the entry point means some path has no write at all, so the value may come from
        // outside the flow.
        ambiguity.set(Boolean.TRUE);
        return true;
      }
    });

    // Both flags are needed: with no write found on any path, alwaysNonEmpty stays false even
    // without ambiguity.
    return !ambiguity.get() && alwaysNonEmpty.get();
  }

  /**
   * Non-empty only for an array literal with at least one child, or a `+` where either operand is
   * such; `[] + [1]` is true because the right operand is. Null and every other expression give
   * false.
   */
  private static boolean nonEmptyElement(@Nullable PsiElement value) {
    if (value instanceof BinaryExpression && ((BinaryExpression)value).getOperationType() == PhpTokenTypes.opPLUS) {
      return nonEmptyElement(((BinaryExpression)value).getLeftOperand()) || nonEmptyElement(((BinaryExpression)value).getRightOperand());
    }
    else {
      // limit(1) stops after the first child, since one child is enough to show the literal
      // non-empty.
      return value instanceof ArrayCreationExpression && ArrayCreationExpressionImpl.children((ArrayCreationExpression)value).limit(1).size() >= 1;
    }
  }

  /**
   * Default strategy: enqueues every predecessor except the one that alwaysNonEmpty rejects for
   * this instruction's skipped-loop record.
   */
  private static final AppendPredecessorsStrategy ALL_APPEND_PREDECESSOR_STRATEGY =
    (instruction, pool, initialNumber) -> {
      // The cast assumes getPredecessors returns a List so it can be indexed without an iterator.
      final List<PhpInstruction> predecessors = (List<PhpInstruction>)instruction.getPredecessors();

      PhpControlFlowBuilder.PhpSkippedLoopInstruction skipLoopPredecessor = ((PhpInstructionImpl)instruction).getSkipLoopPredecessor();
      final int size = predecessors.size();
      for (int i = 0; i < size; i++) {
        PhpInstruction predecessor = predecessors.get(i);
        if (!alwaysNonEmpty(skipLoopPredecessor, predecessor)) {
          pool.add(predecessor);
        }
      }
    };

  /**
   * True only when the instruction carries a skipped-loop record, the predecessor is that record's
   * original predecessor (by identity), and the record's array is non-empty as seen from that
   * predecessor. With a null record it is always false, so nothing is pruned.
   */
  public static boolean alwaysNonEmpty(PhpControlFlowBuilder.PhpSkippedLoopInstruction skipLoopPredecessor, PhpInstruction predecessor) {
    return skipLoopPredecessor != null &&
           predecessor == skipLoopPredecessor.getOriginalPredecessor() &&
           alwaysNonEmptyArray(predecessor, skipLoopPredecessor.getArrayName());
  }

  /**
   * Starts with a fresh BitSet, so every instruction is processed at most once per call.
   */
  public static void processSuccessors(@NotNull PhpInstruction instruction, boolean visitSelf,
                                       @NotNull PhpInstructionProcessor processor) {
    processSuccessors(instruction, visitSelf, processor, new BitSet());
  }

  /**
   * A caller-supplied visited set lets instructions already marked be skipped, and it keeps the
   * marks after the call returns.
   */
  public static void processSuccessors(@NotNull PhpInstruction instruction, boolean visitSelf,
                                       @NotNull PhpInstructionProcessor processor, BitSet visited) {
    final Deque<PhpInstruction> processorPool = new ArrayDeque<>();

    if (visitSelf) {
      processorPool.add(instruction);
    }
    else {
      instruction.appendSuccessors(processorPool);
    }

    int c = 0;
    while (processorPool.size() > 0) {
      // getFirst with add at the tail makes the walk breadth-first; the element is removed only
      // after its successors are appended.
      PhpInstruction curInstruction = processorPool.getFirst();

      if (!visited.get(curInstruction.num())) {

        visited.set(curInstruction.num());

        // A false result keeps this instruction's successors out of the queue; other queued paths
        // still run.
        if (curInstruction.process(processor)) {
          curInstruction.appendSuccessors(processorPool);
        }
      }

      processorPool.removeFirst();
      // Checked on every dequeue, so a long walk can be cancelled between instructions.
      ProgressManager.checkCanceled();

      // The counter also counts dequeues of already-visited instructions, so the exception is
      // thrown once the loop has run more than 200001 times, not once 200000 distinct instructions
      // have been seen.
      if (c++ > 200000) {
        throw new PhpControlFlowException("Control flow (Successors) is too big. Initial instruction=" + instruction + " Last instruction=" + curInstruction);
      }
    }
  }

  /**
   * Follows all predecessors except pruned skipped-loop edges, with a fresh visited set.
   */
  public static void processPredecessors(@NotNull PhpInstruction instruction, boolean visitSelf, @NotNull PhpInstructionProcessor processor) {
    processPredecessors(instruction, visitSelf, ALL_APPEND_PREDECESSOR_STRATEGY, processor);
  }

  @ApiStatus.Internal
  public static void processPredecessors(@NotNull PhpInstruction instruction, boolean visitSelf,
                                         @NotNull PhpInstructionProcessor processor, BitSet visited) {
    processPredecessors(instruction, visitSelf, ALL_APPEND_PREDECESSOR_STRATEGY, processor, visited);
  }

  /**
   * Only follows predecessors numbered below the instruction being expanded.
   */
  public static void processPredecessorsIgnoreBackEdges(@NotNull PhpInstruction instruction, boolean visitSelf,
                                                        @NotNull PhpInstructionProcessor processor) {
    processPredecessors(instruction, visitSelf, IGNORE_BACK_EDGES_APPEND_PREDECESSOR_STRATEGY, processor);
  }

  /**
   * Only follows predecessors numbered below the starting instruction.
   */
  public static void processPredecessorsIgnoreInitialBackEdges(@NotNull PhpInstruction instruction, boolean visitSelf,
                                                               @NotNull PhpInstructionProcessor processor) {
    processPredecessors(instruction, visitSelf, IGNORE_INITIAL_BACK_EDGES_APPEND_PREDECESSOR_STRATEGY, processor);
  }

  @ApiStatus.Internal
  public static void processPredecessors(@NotNull PhpInstruction instruction, boolean visitSelf,
                                         @NotNull AppendPredecessorsStrategy appendPredecessorsStrategy,
                                         @NotNull PhpInstructionProcessor processor) {
    // The start number is only an initial capacity; the BitSet grows as higher numbers are set.
    processPredecessors(instruction, visitSelf, appendPredecessorsStrategy, processor, new BitSet(instruction.num()));
  }

  public static void processPredecessors(@NotNull PhpInstruction instruction, boolean visitSelf,
                                         @NotNull AppendPredecessorsStrategy appendPredecessorsStrategy,
                                         @NotNull PhpInstructionProcessor processor, BitSet visited) {
    // Passed unchanged to every strategy call so a strategy can compare predecessors against the
    // start of the walk.
    int initialNumber = instruction.num();
    final Deque<PhpInstruction> processorPool = new ArrayDeque<>(50);

    if (visitSelf) {
      processorPool.add(instruction);
    }
    else {
      // Without visitSelf, the start's predecessors are chosen by the same strategy as all later
      // expansions.
      appendPredecessorsStrategy.appendPredecessors(instruction, processorPool, initialNumber);
    }

    int c = 0;
    while (processorPool.size() > 0) {
      PhpInstruction curInstruction = processorPool.getFirst();

      if (!visited.get(curInstruction.num())) {
        visited.set(curInstruction.num());

        final boolean result = curInstruction.process(processor);

        // An instruction flagged isTerminatesAfterFinally is processed but its predecessors are
        // never enqueued, even when the processor asks to continue.
        if (result && !((PhpInstructionImpl)curInstruction).isTerminatesAfterFinally()) {
          appendPredecessorsStrategy.appendPredecessors(curInstruction, processorPool, initialNumber);
        }
        else if (!result && processor instanceof PhpInstructionExplicitStopListener) {
          ((PhpInstructionExplicitStopListener)processor).handleExplicitTraversalTermination();
        }
      }

      processorPool.removeFirst();
      ProgressManager.checkCanceled();

      // Same limit as processSuccessors, counted over all dequeues.
      if (c++ > 200000) {
        throw new PhpControlFlowException("Control flow (Predecessors) is too big. Initial instruction=" + instruction + " Last instruction=" + curInstruction);
      }
    }
  }

  /**
   * Return index of first instruction which has been interrupted by processor
   */
  public static int processFlow(@NotNull PhpControlFlow controlFlow, @NotNull PhpInstructionProcessor processor) {
    final PhpInstruction[] instructions = controlFlow.getInstructions();

    // Scans the array in index order, not graph order; if the instruction at index 3 returns false
    // the result is 3, and if none does the result is the array length.
    int i = 0;
    while (i < instructions.length) {
      if (!instructions[i].process(processor)) {
        break;
      }
      i++;
    }
    return i;
  }

  /**
   * Runs only the loop host instructions through the processor, in array order; its false result
   * ends the whole scan.
   */
  public static void processLoopInstructions(@NotNull PhpControlFlow controlFlow,
                                       @NotNull final Processor<PhpLoopHostInstructionImpl> processor) {
    PhpControlFlowUtil.processFlow(controlFlow, new PhpInstructionProcessor() {
      @Override
      public boolean processHostInstruction(PhpHostInstruction instruction) {
        if (instruction instanceof PhpLoopHostInstructionImpl) {
          return processor.process((PhpLoopHostInstructionImpl)instruction);
        }
        return true;
      }
    });
  }

  @Nullable
  public static <T extends PhpAccessInstruction> T getAccessInstruction(@NotNull PhpPsiElement anchor,
                                                                        @NotNull Class<T> instructionClass) {
    // Finds the flow of the scope holder that encloses anchor and looks the instruction up there;
    // with no scope holder the result is null.
    PhpScopeHolder scopeHolder = PhpPsiUtil.getScopeHolder(anchor);
    return getAccessInstructionInScopeHolder(scopeHolder, anchor, instructionClass);
  }

  @Nullable
  public static <T extends PhpAccessInstruction> T getAccessInstructionInScopeHolder(@Nullable PhpScopeHolder scopeHolder,
                                                                                     @NotNull PhpPsiElement anchor,
                                                                                     @NotNull Class<T> instructionClass) {
    if (scopeHolder == null) return null;
    final PhpControlFlow flow = scopeHolder.getControlFlow();
    return flow.getInstruction(anchor, instructionClass);
  }


  @Nullable
  public static PhpCallInstruction getCallInstruction(@NotNull FunctionReference functionReference) {
    PhpScopeHolder scopeHolder = PhpPsiUtil.getScopeHolder(functionReference);
    if (scopeHolder == null) return null;
    // Linear scan matching the reference by identity, not by equality; the first match in array
    // order wins.
    for (PhpInstruction i : scopeHolder.getControlFlow().getInstructions()) {
      if (i instanceof PhpCallInstruction) {
        if (functionReference == ((PhpCallInstruction)i).getFunctionReference()) {
          return (PhpCallInstruction)i;
        }
      }
    }
    return null;
  }

  @Nullable
  public static PhpStatementInstruction getStatementInstruction(@NotNull PhpControlFlow controlFlow, @NotNull final Statement statement) {
    PhpInstruction[] instructions = controlFlow.getInstructions();

    // The scan stops at the first statement instruction whose statement is the same object as the
    // argument.
    final int i = PhpControlFlowUtil.processFlow(controlFlow, new PhpInstructionProcessor() {
      @Override
      public boolean processStatementInstruction(PhpStatementInstruction instruction) {
        if (instruction.getStatement() == statement) return false;
        return true;
      }
    });

    // A scan that runs to the end or stops at index 0 gives null; otherwise the instruction at the
    // stop index is returned.
    return i != 0 && i != instructions.length ? (PhpStatementInstruction)instructions[i] : null;
  }

  public static void processPreviousVariableAccesses(@NotNull final PhpAccessVariableInstruction point, boolean processSelf, @NotNull PhpInstructionProcessor processor) {
    // Walks all predecessors, but only accesses to the same variable name reach the caller's
    // processAccessVariableInstruction.
    processPredecessors(point, processSelf, new MyVariableInstructionProcessor(point.getVariableName(), processor));
  }

  public static PhpAccessVariableInstruction @NotNull [] getFollowingVariableAccessInstructions(@NotNull PhpInstruction point,
                                                                                                @NotNull final CharSequence variableName,
                                                                                                final boolean successorsOnly) {
    final List<PhpAccessVariableInstruction> followingAccesses = new ArrayList<>();

    // Forward walk that does not include point itself.
    PhpControlFlowUtil.processSuccessors(point, false, new PhpInstructionProcessor() {
      @Override
      public boolean processAccessVariableInstruction(PhpAccessVariableInstruction instruction) {
        if (PhpLangUtil.equalsVariableNames(variableName, instruction.getVariableName())) {
          followingAccesses.add(instruction);
          // With successorsOnly, each path stops at its first access, so only the nearest accesses
          // are collected; otherwise every reachable access is collected, in breadth-first order.
          return !successorsOnly;
        }
        return true;
      }
    });

    if (followingAccesses.size() == 0) return PhpAccessVariableInstruction.EMPTY_ARRAY;

    return followingAccesses.toArray(PhpAccessVariableInstruction.EMPTY_ARRAY);
  }

  /**
   * Walks backward from instruction, not counting it at the start, and reports whether candidate
   * is reached.
   */
  public static boolean isPredecessor(@NotNull PhpInstruction instruction, @NotNull final PhpInstruction candidate) {
    final Ref<Boolean> isReachedRef = new Ref<>(false);

    PhpControlFlowUtil.processPredecessors(instruction, false, new PhpInstructionProcessor() {
      @Override
      public boolean processInstruction(PhpInstruction curInstruction) {
        if (curInstruction == candidate) {
          isReachedRef.set(true);
        }
        // After the match every later instruction returns false, so nothing more is enqueued;
        // entries already queued are still dequeued but not expanded.
        return !isReachedRef.get();
      }
    });

    return isReachedRef.get();
  }

  /**
   * Only closures can match. The first PhpUseList found anywhere under the function is used, and
   * only its direct Variable children are compared by name with the accessed variable.
   */
  public static boolean isReferencedInUseList(@NotNull Function function, @NotNull Variable accessedVariable) {
    if (!function.isClosure()) {
      return false;
    }
    PhpUseList useList = PsiTreeUtil.findChildOfType(function, PhpUseList.class);
    if (useList == null) {
      return false;
    }
    Variable[] variables = PsiTreeUtil.getChildrenOfType(useList, Variable.class);
    if (ArrayUtil.isEmpty(variables)) {
      return false;
    }
    // A variable whose name cannot be read cannot be matched, so it counts as not referenced.
    if (!accessedVariable.canReadName()) {
      return false;
    }
    String accessedVariableName = accessedVariable.getName();
    for (Variable variable : variables) {
      if (PhpLangUtil.equalsVariableNames(variable.getName(), accessedVariableName)) {
        // A matching name counts only if the accessed variable is the base of an array access or
        // PhpWorkaroundUtil.isReadReference accepts the use-list entry.
        if (accessedVariable.getParent() instanceof ArrayAccessExpression || PhpWorkaroundUtil.isReadReference(variable)) {
          return true;
        }
      }
    }
    return false;
  }

  public static boolean isPassByRefParameter(@NotNull Variable accessedVariable) {
    // Only the first local resolve result is checked; an empty result gives null and so false.
    PsiElement resolvedElement = accessedVariable.resolveLocal().stream().findFirst().orElse(null);
    return resolvedElement instanceof Parameter && ((Parameter) resolvedElement).isPassByRef();
  }

  /**
   * Walks backward from the instruction itself, following all predecessors, and looks for any
   * read-by-reference or write-by-reference access to a variable of the same name.
   */
  public static Boolean hasPredecessorWithRefAccess(@NotNull PhpAccessVariableInstruction accessInstruction, @NotNull final Variable variable) {
    final Ref<Boolean> isReferenced = new Ref<>(false);
    PhpControlFlowUtil.processPredecessors(accessInstruction, true, new PhpInstructionProcessor() {
      @Override
      public boolean processAccessVariableInstruction(@NotNull PhpAccessVariableInstruction instruction) {
        if (PhpLangUtil.equalsVariableNames(variable.getName(), instruction.getVariableName())) {
          final PhpAccessInstruction.Access access = instruction.getAccess();
          // The flag only changes from false to true; once set, every further instruction returns
          // false so the walk stops growing.
          isReferenced.set(isReferenced.get() || access.isWriteRef() || access.isReadRef());
        }
        return !isReferenced.get();
      }
    });
    return isReferenced.get();
  }

  /**
   * Cheap tree checks run before the graph walk. A scope holder that is not a Function skips the
   * use-list and by-reference parameter checks and goes straight to the predecessor walk.
   */
  public static boolean isReferenced(@NotNull PhpScopeHolder scopeHolder, @NotNull PhpAccessVariableInstruction accessInstruction) {
    PhpPsiElement anchor = accessInstruction.getAnchor();
    // Only accesses anchored on a Variable element can be checked; any other anchor gives false.
    if (!(anchor instanceof Variable)) {
      return false;
    }
    Variable accessedVariable = (Variable)anchor;
    if (!accessedVariable.canReadName()) {
      return false;
    }
    if (scopeHolder instanceof Function) {
      Function function = (Function)scopeHolder;
      if (isReferencedInUseList(function, accessedVariable)) {
        return true;
      }
      if (isPassByRefParameter(accessedVariable)) {
        return true;
      }
    }
    return hasPredecessorWithRefAccess(accessInstruction, accessedVariable);
  }

  public static void processFile(@NotNull PhpFile file, @NotNull PhpInstructionProcessor collector) {
    try {
      // Namespace flows are scanned first and the file's own flow last; each scan runs separately,
      // so a false result from the collector ends only the flow being scanned.
      StreamEx.of(file.getTopLevelDefs().values())
        .select(PhpNamespace.class)
        .map(PhpScopeHolder::getControlFlow)
        .append(file.getControlFlow())
        .forEach(cf -> {
          processFlow(cf, collector);
        });
    } catch (Exception e) {
      // Control-flow exceptions are rethrown so they reach the caller; any other exception is
      // logged as a warning and the remaining flows are skipped.
      if (e instanceof ControlFlowException) {
        throw e;
      }
      LOG.warn("Exception while building control flow for " + file.getName(), e);
    }
  }

  @FunctionalInterface
  public interface AppendPredecessorsStrategy {
    /**
     * Adds the chosen predecessors of instruction to pool; initialNumber is num() of the
     * instruction the walk started from.
     */
    void appendPredecessors(
      @NotNull PhpInstruction instruction,
      @NotNull Collection<PhpInstruction> pool,
      int initialNumber);
  }

  /**
   * Drops edges from higher-numbered predecessors. Example: a loop header numbered 5 with
   * predecessors 4 and 12 enqueues only 4. The same skipped-loop pruning as the default strategy
   * applies.
   */
  private static final AppendPredecessorsStrategy IGNORE_BACK_EDGES_APPEND_PREDECESSOR_STRATEGY =
    (instruction, pool, initialNumber) -> {
      final List<PhpInstruction> predecessors = (List<PhpInstruction>)instruction.getPredecessors();
      final int instructionNumber = instruction.num();
      PhpControlFlowBuilder.PhpSkippedLoopInstruction skipLoopPredecessor = ((PhpInstructionImpl)instruction).getSkipLoopPredecessor();
      final int size = predecessors.size();
      for (int i = 0; i < size; i++) {
        PhpInstruction predecessor = predecessors.get(i);
        if (instructionNumber > predecessor.num() && !alwaysNonEmpty(skipLoopPredecessor, predecessor)) {
          pool.add(predecessor);
        }
      }
    };

  /**
   * Compares predecessors with the start of the walk rather than with the current instruction.
   * Example: start 10, current 7, predecessors 8 and 12: 8 is kept although it is above 7, and 12
   * is dropped.
   */
  private static class MyIgnoreInitialBackEdgesAppendPredecessorsStrategy implements AppendPredecessorsStrategy {

    @Override
    public void appendPredecessors(
      @NotNull PhpInstruction instruction,
      @NotNull Collection<PhpInstruction> pool,
      int initialNumber) {
      final List<PhpInstruction> predecessors = (List<PhpInstruction>)instruction.getPredecessors();
      PhpControlFlowBuilder.PhpSkippedLoopInstruction skipLoopPredecessor = ((PhpInstructionImpl)instruction).getSkipLoopPredecessor();
      final int size = predecessors.size();
      for (int i = 0; i < size; i++) {
        PhpInstruction predecessor = predecessors.get(i);
        if (initialNumber > predecessor.num() && !alwaysNonEmpty(skipLoopPredecessor, predecessor)) {
          pool.add(predecessor);
        }
      }
    }

    /**
     * Kept as an overridable hook so a subclass can turn skipped-loop pruning off.
     */
    protected boolean alwaysNonEmpty(PhpControlFlowBuilder.PhpSkippedLoopInstruction skipLoopPredecessor, PhpInstruction predecessor) {
      return PhpControlFlowUtil.alwaysNonEmpty(skipLoopPredecessor, predecessor);
    }
  }

  private static final AppendPredecessorsStrategy IGNORE_INITIAL_BACK_EDGES_APPEND_PREDECESSOR_STRATEGY =
   new MyIgnoreInitialBackEdgesAppendPredecessorsStrategy();

  /**
   * Used by alwaysNonEmptyArray so its own walk never starts another non-empty check through
   * pruning.
   */
  private static final AppendPredecessorsStrategy IGNORE_INITIAL_BACK_EDGES_APPEND_PREDECESSOR_STRATEGY_WITHOUT_CHECKS =
    new MyIgnoreInitialBackEdgesAppendPredecessorsStrategy() {
      @Override
      protected boolean alwaysNonEmpty(PhpControlFlowBuilder.PhpSkippedLoopInstruction skipLoopPredecessor, PhpInstruction predecessor) {
        return false;
      }
    };

  /**
   * Wraps a processor so that only access instructions for one variable name reach it; accesses to
   * other names return true and the walk continues past them.
   */
  private static class MyVariableInstructionProcessor extends PhpInstructionProcessor {
    private final PhpInstructionProcessor myProcessor;
    private final CharSequence myVariableName;

    MyVariableInstructionProcessor(@NotNull CharSequence variableName, PhpInstructionProcessor processor) {
      myVariableName = variableName;
      myProcessor = processor;
    }

    @Override
    public boolean processAccessVariableInstruction(PhpAccessVariableInstruction instruction) {
      if (PhpLangUtil.equalsVariableNames(myVariableName, instruction.getVariableName())) {
        return myProcessor.processAccessVariableInstruction(instruction);
      }
      return true;
    }

    @Override
    public boolean processInstruction(PhpInstruction instruction) {
      // Hands the instruction back through the wrapped processor's own dispatch.
      return instruction.process(myProcessor);
    }
  }

  @ApiStatus.Experimental
  public static class PhpClosureVisitingInstructionProcessor extends PhpInstructionProcessor{
    @Override
    public boolean processInstruction(PhpInstruction instruction) {
      if (!super.processInstruction(instruction)) {
        return false;
      }

      for (Function function : ((PhpInstructionImpl)instruction).getClosuresAfter()) {
        PhpControlFlow controlFlow = function.getControlFlow();
        for (PhpInstruction closureInstruction : controlFlow.getInstructions()) {
          // A false result from any closure instruction ends this call with false, and later
          // closures are skipped.
          if (!closureInstruction.process(this)) {
            return false;
          }
        }
      }
      return true;
    }
  }

  /**
   * Descends into the flows of function declarations and of each class's own methods as they are
   * met, using this same processor. myDepth is mutable per-instance state shared by all nested
   * scans.
   */
  public static class PhpRecursiveInstructionProcessor extends PhpInstructionProcessor {
    private static final int DEPTH_LIMIT = 100;
    private int myDepth = 0;

    @Override
    public boolean processFunctionDeclarationInstruction(PhpFunctionDeclarationInstruction instruction) {
      // The nested scan's result is ignored, so stopping inside a function body does not stop the
      // outer scan.
      processFlow(instruction.getFunctionDeclaration());
      return super.processFunctionDeclarationInstruction(instruction);
    }

    @Override
    public boolean processClassDeclarationInstruction(PhpClassDeclarationInstruction instruction) {
      for (Method method : instruction.getClassDeclaration().getOwnMethods()) {
        processFlow(method);
      }
      return super.processClassDeclarationInstruction(instruction);
    }

    private void processFlow(@NotNull PhpScopeHolder scopeHolder) {
      // The post-increment compares the old depth, so nested scans run while the depth before
      // entry is at most the limit: up to 101 levels with the default.
      if (myDepth++ <= getLimit()) {
        PhpControlFlowUtil.processFlow(scopeHolder.getControlFlow(), this);
      }
      // Decremented whether or not the scan ran, so the counter returns to its value before the
      // call.
      myDepth--;
    }

    /**
     * Overridable so subclasses can change how deep nested declarations are followed.
     */
    protected int getLimit() {
      return DEPTH_LIMIT;
    }
  }
}
