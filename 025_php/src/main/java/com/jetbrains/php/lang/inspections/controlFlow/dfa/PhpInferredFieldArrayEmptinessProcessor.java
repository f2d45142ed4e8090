/*
 * Walks back through the control flow from a read of a field through a variable, such as
 * `$obj->items`, to decide whether every path reaching it ends at an assignment of an empty array
 * literal to that same field. Writes to the field go to the inherited processWrite, which records
 * the first empty-array write and ends the path, or marks the result ambiguous. Changing the
 * holding variable, using it as a call argument, calling a method on it, or modifying an element
 * of the field marks the result ambiguous. Results go into the two Refs the caller passes in; a
 * path that reaches the start of the flow is also ambiguous, as in the base class.
 */
package com.jetbrains.php.lang.inspections.controlFlow.dfa;

import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessFieldByVariableInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessVariableInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpArrayAccessInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpCallInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpInstruction;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.inspections.controlFlow.PhpConditionAlreadyCheckedInspection;
import com.jetbrains.php.lang.psi.elements.ArrayAccessExpression;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.Variable;

/**
 * As {@link PhpInferredArrayEmptinessProcessor}, for a field read through a variable ({@code $obj->items}): the
 * assignments to that field decide; a change of the variable, or a call that gets it, makes it ambiguous.
 */
public class PhpInferredFieldArrayEmptinessProcessor extends PhpInferredArrayEmptinessProcessor {
  private final Variable myClassReference;
  private final CharSequence myFieldName;

  public PhpInferredFieldArrayEmptinessProcessor(Ref<PhpInstruction> inferredAlwaysEmpty, Ref<Boolean> inferredAmbiguous,
                                                 PhpAccessFieldByVariableInstruction instruction, FieldReference reference,
                                                 Variable classReference) {
    // The field name fills the base class's variable name; both base methods that compare against
    // that name are overridden here, so it never matches a plain variable.
    super(inferredAlwaysEmpty, inferredAmbiguous, reference.getName());
    myClassReference = classReference;
    myFieldName = reference.getName();
  }

  private boolean sameField(FieldReference reference) {
    return PhpFieldArrayEmptinessDfaBasedAnalyzerProcessor.sameFieldReference(myClassReference, myFieldName, reference);
  }

  @Override
  public boolean processAccessFieldByVariableInstruction(PhpAccessFieldByVariableInstruction instruction) {
    FieldReference reference = instruction.getFieldReference();
    // Accesses of other fields return true, so the walk goes on along this path.
    if (!sameField(reference)) return true;
    if (instruction.getAccess().isWrite()) {
      // The value is taken only when the field is the left side of an assignment; any other write
      // passes null to processWrite.
      PsiElement parent = reference.getParent();
      return processWrite(instruction, parent instanceof AssignmentExpression && ((AssignmentExpression)parent).getVariable() == reference
                                       ? ((AssignmentExpression)parent).getValue() : null);
    }
    // A plain read lets the walk go on; a modifying access marks the result ambiguous, and
    // setAmbiguous returns false, which ends the path.
    return !PhpFieldArrayEmptinessDfaBasedAnalyzerProcessor.isModifyingInstruction(instruction) || setAmbiguous();
  }

  @Override
  public boolean processAccessVariableInstruction(PhpAccessVariableInstruction instruction) {
    // The holding variable is matched by name, not by element.
    if (!PhpLangUtil.equalsVariableNames(instruction.getVariableName(), myClassReference.getName())) return true;
    // The variable's anchor has a function reference two levels up, as when it stands in a call's
    // argument list, so `foo($obj)` between the assignment and the read counts like a modifying
    // access.
    boolean passedToCall = instruction.getAnchor() != null && instruction.getAnchor().getParent() != null &&
                           instruction.getAnchor().getParent().getParent() instanceof FunctionReference;
    return !PhpConditionAlreadyCheckedInspection.isModifyingAccess(instruction.getAccess()) && !passedToCall || setAmbiguous();
  }

  @Override
  public boolean processPhpCallInstruction(PhpCallInstruction instruction) {
    FunctionReference call = instruction.getFunctionReference();
    // Any method call on the holding variable, such as `$obj->reset()`, makes the result ambiguous
    // whatever the method does; a call on any other class reference does not match, because the
    // reference must be a Variable.
    if (call instanceof MethodReference && ((MethodReference)call).getClassReference() instanceof Variable &&
        PhpLangUtil.equalsVariableNames(((MethodReference)call).getClassReference().getName(), myClassReference.getName())) {
      return setAmbiguous();
    }
    return true;
  }

  @Override
  public boolean processArrayAccessInstruction(PhpArrayAccessInstruction instruction) {
    // The loop peels off nested element accesses: for `$obj->items['a']['b'] = 1` it strips both
    // brackets and reaches `$obj->items`.
    PsiElement base = instruction.getAnchor();
    while (base instanceof ArrayAccessExpression) base = ((ArrayAccessExpression)base).getValue();
    // Reading an element of the field lets the walk go on; only a modifying element access counts.
    if (base instanceof FieldReference && sameField((FieldReference)base) &&
        PhpConditionAlreadyCheckedInspection.isModifyingAccess(instruction.getAccess())) {
      return setAmbiguous();
    }
    return true;
  }
}
