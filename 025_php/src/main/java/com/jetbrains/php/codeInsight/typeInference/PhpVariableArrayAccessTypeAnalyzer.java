/*
 * Walks backwards from a read of $a['key'] and ends each path at a write of that element or of the
 * whole variable: element writes through the same variable go to processElementWrite, and
 * assignments of the variable go to processArrayWrite.
 */
package com.jetbrains.php.codeInsight.typeInference;

import com.intellij.psi.PsiElement;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessVariableInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpArrayAccessInstruction;
import com.jetbrains.php.lang.PhpLangUtil;

/** The types written to an element of an array held by a variable, {@code $a['key']}. */
public class PhpVariableArrayAccessTypeAnalyzer extends PhpArrayAccessTypeAnalyzer {
  private final CharSequence myVariableName;

  public PhpVariableArrayAccessTypeAnalyzer(CharSequence variableName, PsiElement key) {
    super(key);
    myVariableName = variableName;
  }

  @Override
  public boolean processArrayAccessInstruction(PhpArrayAccessInstruction instruction) {
    if (instruction.getAccess().isWrite() && PhpLangUtil.equalsVariableNames(instruction.getVariableName(), myVariableName)) {
      return processElementWrite(instruction.getAnchor());
    }
    return true;
  }

  @Override
  public boolean processAccessVariableInstruction(PhpAccessVariableInstruction instruction) {
    if (!PhpLangUtil.equalsVariableNames(instruction.getVariableName(), myVariableName)) return true;
    if (instruction.getAccess().isWrite()) {
      processArrayWrite(instruction.getAnchor());
      return false;
    }
    // A plain read lets the walk go on, but a by-reference write or an unset also ends the path,
    // without adding a type, because after either of them the earlier writes no longer tell the
    // element's value.
    return !instruction.getAccess().isWriteRef() && !instruction.getAccess().isUnset();
  }
}
