package com.jetbrains.php.lang.inspections;

import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.jetbrains.php.codeInsight.PhpScopeHolder;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlow;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpInstruction;
import com.jetbrains.php.codeInsight.dataFlow.reachingDefinition.PhpDFAUtil;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ClassReference;

/** Class references that resolve to no class; its helpers find a reference's place in the flow and its class_exists() guards. */
public abstract class PhpUndefinedClassInspection extends PhpInspection {
  /**
   * One analyzer, shared by every call, for class_exists guards.
   */
  private static final PhpFqnSimpleFunctionDefinedDfaAnalyzer CLASS_EXISTS = new PhpFqnSimpleFunctionDefinedDfaAnalyzer("class_exists");

  /** The instruction of the element, or of the nearest enclosing element that has one. */
  public static PhpInstruction findNearestInstruction(PsiElement element) {
    PhpScopeHolder scope = PhpPsiUtil.getScopeHolder(element);
    // An element inside no scope holder has no flow to look in.
    if (scope == null) return null;
    PhpControlFlow flow = scope.getControlFlow();
    // The walk stops at the scope holder and at the file, so only the scope's own flow is
    // searched.
    for (PsiElement current = element; current != null && current != scope && !(current instanceof PsiFile); current = current.getParent()) {
      PhpInstruction instruction = flow.getInstruction(current, PhpInstruction.class);
      if (instruction != null) return instruction;
    }
    return null;
  }

  /** Whether a {@code class_exists('Name')} guard tells the referenced class exists where the reference stands. */
  public static void processDfaReachability(ClassReference reference, Ref<Boolean> canBeDefined, Ref<Boolean> canBeUndefined) {
    PhpInstruction instruction = findNearestInstruction(reference);
    // With no instruction or no FQN, both refs keep the values the caller gave them.
    if (instruction != null && reference.getFQN() != null) {
      PhpDFAUtil.performReachingDefinitions(instruction, canBeDefined, canBeUndefined, reference.getFQN(), CLASS_EXISTS);
    }
  }
}
