package com.jetbrains.php.lang.inspections.controlFlow;

import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessInstruction;
import com.jetbrains.php.lang.inspections.PhpInspection;

/** Private fields whose value no method keeps across calls; its helper tells reads from writes. */
public abstract class PhpPrivateFieldCanBeLocalVariableInspection extends PhpInspection {
  /** Whether the access only reads: it neither writes, binds a reference to, nor unsets what it accesses. */
  public static boolean isReadInstruction(PhpAccessInstruction instruction) {
    PhpAccessInstruction.Access access = instruction.getAccess();
    // A write, a reference binding, as in $x = &$this->f, or an unset each count as no read.
    return !access.isWrite() && !access.isWriteRef() && !access.isUnset();
  }
}
