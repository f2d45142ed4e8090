/*
 * Walks backwards from a read of a field's array element and ends each path at a write it
 * recognizes: a write of the element through the same field, or an assignment of the whole field.
 * Array-access instructions pass element writes to processElementWrite, and both field-access
 * instruction kinds go through processFieldAccess, which passes a whole-field write to
 * processArrayWrite. A field counts only when its name matches and it is reached through the same
 * object expression, so $this->a and $o->a are kept apart.
 */
package com.jetbrains.php.codeInsight.typeInference;

import com.intellij.psi.PsiElement;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessFieldByVariableInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessFieldInObjectContextInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpArrayAccessInstruction;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.elements.ArrayAccessExpression;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.Variable;

/** The types written to an element of an array held by a field, {@code $this->a['key']} or {@code $o->a['key']}. */
public class PhpFieldReferenceArrayAccessTypeAnalyzer extends PhpArrayAccessTypeAnalyzer {
  private final PsiElement myClassReference;
  private final String myFieldName;

  public PhpFieldReferenceArrayAccessTypeAnalyzer(PsiElement classReference, String fieldName, PsiElement key) {
    super(key);
    myClassReference = classReference;
    myFieldName = fieldName;
  }

  @Override
  public boolean processArrayAccessInstruction(PhpArrayAccessInstruction instruction) {
    ArrayAccessExpression access = instruction.getAnchor();
    // getValue is the array expression of the access, so only writes such as $this->a['k'] = ...
    // with the same field pass; processElementWrite ends the path only for the exact key, and with
    // no key it lets the walk go on to collect every element write.
    if (instruction.getAccess().isWrite() && isMyField(access.getValue())) return processElementWrite(access);
    return true;
  }

  @Override
  public boolean processAccessFieldByVariableInstruction(PhpAccessFieldByVariableInstruction instruction) {
    return processFieldAccess(instruction);
  }

  @Override
  public boolean processAccessFieldInObjectContextInstruction(PhpAccessFieldInObjectContextInstruction instruction) {
    return processFieldAccess(instruction);
  }

  private boolean processFieldAccess(PhpAccessInstruction instruction) {
    if (instruction.getAccess().isWrite() && isMyField(instruction.getAnchor())) {
      processArrayWrite(instruction.getAnchor());
      // Assigning the whole field replaces all of its elements, so no earlier write on this path
      // can reach the read; the path ends even when processArrayWrite found no assigned type.
      return false;
    }
    return true;
  }

  /** Whether the element is the field, reached through the same object expression. */
  private boolean isMyField(PsiElement element) {
    if (!(element instanceof FieldReference) || !PhpLangUtil.equalsFieldNames(((FieldReference)element).getName(), myFieldName)) return false;
    PsiElement classReference = ((FieldReference)element).getClassReference();
    // Two variables compare by variable-name rules; any other pair of object expressions compares
    // by text ignoring case, and a missing object expression on either side never matches.
    if (classReference instanceof Variable && myClassReference instanceof Variable) {
      return PhpLangUtil.equalsVariableNames(((Variable)classReference).getName(), ((Variable)myClassReference).getName());
    }
    return classReference != null && myClassReference != null && classReference.getText().equalsIgnoreCase(myClassReference.getText());
  }
}
