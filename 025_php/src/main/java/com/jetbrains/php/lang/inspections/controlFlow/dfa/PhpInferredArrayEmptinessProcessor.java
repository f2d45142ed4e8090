package com.jetbrains.php.lang.inspections.controlFlow.dfa;

import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessVariableInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpArrayAccessInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpEntryPointInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpAccessVariableInstructionImpl;
import com.jetbrains.php.codeInsight.typeInference.PhpVariableInferredTypeAnalyzerProcessor;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.inspections.controlFlow.PhpConditionAlreadyCheckedInspection;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression;
import com.jetbrains.php.lang.psi.elements.impl.ArrayCreationExpressionImpl;

/**
 * Walks back from a read of a variable to the assignments that reach it: when each path ends at an assignment of an
 * empty array literal, the first such assignment is the cause; any other write, a write into an element, a pass by
 * reference, or a path from the start of the flow makes it ambiguous.
 */
public class PhpInferredArrayEmptinessProcessor extends PhpInstructionProcessor {
  /**
   * Shared with the caller. It is set once, to the first empty-array assignment reached, and never
   * cleared here.
   */
  protected final Ref<PhpInstruction> myInferredAlwaysEmpty;
  /**
   * Only ever set to TRUE here. Once any path is ambiguous, the caller's flag stays set.
   */
  protected final Ref<Boolean> myInferredAmbiguous;
  private final CharSequence myVariableName;

  public PhpInferredArrayEmptinessProcessor(Ref<PhpInstruction> inferredAlwaysEmpty, Ref<Boolean> inferredAmbiguous,
                                            PhpAccessVariableInstruction instruction) {
    this(inferredAlwaysEmpty, inferredAmbiguous, instruction.getVariableName());
  }

  protected PhpInferredArrayEmptinessProcessor(Ref<PhpInstruction> inferredAlwaysEmpty, Ref<Boolean> inferredAmbiguous, CharSequence variableName) {
    myInferredAlwaysEmpty = inferredAlwaysEmpty;
    myInferredAmbiguous = inferredAmbiguous;
    myVariableName = variableName;
  }

  /** Whether the value is an array literal without elements, parentheses aside. */
  public static boolean isEmptyArray(PsiElement value) {
    PsiElement array = PhpPsiUtil.unparenthesize(value);
    return array instanceof ArrayCreationExpression && ArrayCreationExpressionImpl.children((ArrayCreationExpression)array).isEmpty();
  }

  /** The write is the cause when it assigns an empty array; the path ends there either way. */
  protected boolean processWrite(PhpInstruction write, PsiElement assignedValue) {
    if (isEmptyArray(assignedValue)) {
      // Only the first empty-array write found is kept. Later writes on other paths do not replace
      // it.
      if (myInferredAlwaysEmpty.isNull()) myInferredAlwaysEmpty.set(write);
    }
    else {
      myInferredAmbiguous.set(Boolean.TRUE);
    }
    // Returning false ends the walk back along this path, since this write hides every earlier
    // one.
    return false;
  }

  /**
   * Returns false so callers can write "condition || setAmbiguous()": continue while the condition
   * holds, otherwise mark and stop.
   */
  protected boolean setAmbiguous() {
    myInferredAmbiguous.set(Boolean.TRUE);
    return false;
  }

  @Override
  public boolean processAccessVariableInstruction(PhpAccessVariableInstruction instruction) {
    // Accesses of other variables are passed over, and the walk goes on.
    if (!PhpLangUtil.equalsVariableNames(instruction.getVariableName(), myVariableName)) return true;
    if (instruction.getAccess().isWrite()) {
      return processWrite(instruction, ((PhpAccessVariableInstructionImpl)instruction).getAssignedValue());
    }
    // A read that does not modify the variable lets the walk continue. A modifying access, such as
    // a pass by reference, stops the path and marks it ambiguous.
    return !PhpConditionAlreadyCheckedInspection.isModifyingAccess(instruction.getAccess()) || setAmbiguous();
  }

  @Override
  public boolean processArrayAccessInstruction(PhpArrayAccessInstruction instruction) {
    // A write into an element, such as "$a[] = 1", means the array may no longer be empty.
    if (PhpLangUtil.equalsVariableNames(PhpVariableInferredTypeAnalyzerProcessor.getBaseVariableName(instruction), myVariableName) &&
        PhpConditionAlreadyCheckedInspection.isModifyingAccess(instruction.getAccess())) {
      return setAmbiguous();
    }
    return true;
  }

  @Override
  public boolean processEntryPointInstruction(PhpEntryPointInstruction instruction) {
    // Reaching the entry means some path has no assignment at all, so the value there is unknown.
    return setAmbiguous();
  }
}
