package com.jetbrains.php.codeInsight.typeInference;

import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessFieldByVariableInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessVariableInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpCallInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpEntryPointInstruction;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

/**
 * The types written to a field of an object held by a variable, {@code $o->a}, before a read of it. A path that reaches
 * the start of the flow, a new value of the variable or a call (which may change the field) leaves the result
 * ambiguous: the field may hold other values too.
 */
public class PhpFieldReferenceByVariableTypeAnalyzer extends PhpTypeAnalyzerProcessor {
  private final PhpAccessFieldByVariableInstruction myInstruction;
  private final CharSequence myFieldName;
  private final CharSequence myVariableName;
  private boolean myAmbiguous;

  public PhpFieldReferenceByVariableTypeAnalyzer(PhpAccessFieldByVariableInstruction instruction, CharSequence fieldName,
                                                 CharSequence variableName) {
    myInstruction = instruction;
    myFieldName = fieldName;
    myVariableName = variableName;
  }

  @Override
  public boolean processAccessFieldByVariableInstruction(PhpAccessFieldByVariableInstruction instruction) {
    // The read being analysed and every read are passed over.
    if (instruction == myInstruction || !instruction.getAccess().isWrite()) return true;
    // With no variable name, no field write can match, so only a variable write, a call or the
    // start can end a path.
    if (!PhpLangUtil.equalsFieldNames(instruction.getFieldName(), myFieldName) || myVariableName == null ||
        !PhpLangUtil.equalsVariableNames(instruction.getVariableName(), myVariableName)) {
      return true;
    }
    PhpType assigned = getAssignedType(instruction.getAnchor());
    // A write that is not the left side of an assignment leaves the path going.
    if (assigned == null) return true;
    // Returning false ends this path with the assigned type.
    setType(assigned);
    return false;
  }

  @Override
  public boolean processAccessVariableInstruction(PhpAccessVariableInstruction instruction) {
    // A new value, or a by-reference binding of the variable, may put another object in it.
    if (myVariableName != null && PhpLangUtil.equalsVariableNames(instruction.getVariableName(), myVariableName) &&
        (instruction.getAccess().isWrite() || instruction.getAccess().isWriteRef())) {
      myAmbiguous = true;
      return false;
    }
    return true;
  }

  @Override
  public boolean processPhpCallInstruction(PhpCallInstruction instruction) {
    // Any call ends the path as ambiguous, even one that never touches the object.
    myAmbiguous = true;
    return false;
  }

  @Override
  public boolean processEntryPointInstruction(PhpEntryPointInstruction instruction) {
    // The start was reached without any write of the field.
    myAmbiguous = true;
    return false;
  }

  /** Whether some path did not end with a write of the field. */
  public boolean isAmbiguousResult() {
    return myAmbiguous;
  }
}
