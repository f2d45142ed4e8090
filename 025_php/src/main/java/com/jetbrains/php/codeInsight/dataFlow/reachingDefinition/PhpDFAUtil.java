package com.jetbrains.php.codeInsight.dataFlow.reachingDefinition;

import com.intellij.openapi.util.Ref;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpConditionInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpEntryPointInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpInstruction;

import java.util.Map;

/**
 * Whether something is defined where the flow reaches an instruction: each path back from it ends at the nearest
 * condition that tells (defined, or known undefined), or at the start of the flow, where it is not known to be defined.
 */
public final class PhpDFAUtil {
  private PhpDFAUtil() {
  }

  /**
   * Walks back from the instruction. The flags are only ever set to true, never cleared, so
   * callers start them false and read both afterwards.
   */
  public static void performReachingDefinition(PhpInstruction instruction, Ref<Boolean> canBeDefined, Ref<Boolean> canBeUndefined,
                                               PhpReachingDefinitionDFAnalyzer analyzer) {
    PhpControlFlowUtil.processPredecessors(instruction, false, new PathProcessor(canBeUndefined) {
      @Override
      public boolean processConditionInstruction(PhpConditionInstruction condition) {
        PhpReachingDefinitionDFAnalyzer.Result result = analyzer.performDFA(condition);
        // A condition that tells something ends the walk on that path by returning false. One that
        // tells nothing returns true, so the walk goes on past it.
        if (result.isDefined()) canBeDefined.set(true);
        else if (result.isUndefined()) canBeUndefined.set(true);
        else return true;
        return false;
      }
    });
  }

  public static void performReachingDefinitions(PhpInstruction instruction, Ref<Boolean> canBeDefined, Ref<Boolean> canBeUndefined,
                                                String name, PhpReachingDefinitionsDFAnalyzer analyzer) {
    // Normalized once, so that the lookup matches the form the analyzer stores names in.
    String key = analyzer.normalizeName(name);
    PhpControlFlowUtil.processPredecessors(instruction, false, new PathProcessor(canBeUndefined) {
      @Override
      public boolean processConditionInstruction(PhpConditionInstruction condition) {
        Map<String, Boolean> result = analyzer.performDFA(condition);
        Boolean defined = result.get(key);
        // The condition says nothing about this name, so the walk goes on past it.
        if (defined == null) return true;
        (defined ? canBeDefined : canBeUndefined).set(true);
        return false;
      }
    });
  }

  /** A path that reaches the start of the flow met no guard: there the thing may be undefined. */
  private abstract static class PathProcessor extends PhpInstructionProcessor {
    private final Ref<Boolean> myCanBeUndefined;

    PathProcessor(Ref<Boolean> canBeUndefined) {
      myCanBeUndefined = canBeUndefined;
    }

    @Override
    public boolean processEntryPointInstruction(PhpEntryPointInstruction instruction) {
      // Reaching the entry means this path met no guard, so the thing may be undefined. The walk
      // stops on this path.
      myCanBeUndefined.set(true);
      return false;
    }
  }
}
