/*
 * Tracks whether a field read through a variable, such as $obj->items, holds an empty array,
 * matching by field name and by the variable's name. On the walk back, any change that could alter
 * the field resets the state to unknown, anchored at the causing instruction. Such changes are a
 * modifying field access, a modifying access to the variable itself, passing the variable into a
 * call that may have side effects, and calling a possibly side-effecting method on it. Condition
 * checks use an analyzer whose element match is narrowed to the same field reference.
 */
package com.jetbrains.php.lang.inspections.controlFlow.dfa;

import com.intellij.psi.PsiElement;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessFieldByVariableInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessVariableInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpCallInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpInstruction;
import com.jetbrains.php.codeInsight.dataFlow.PhpConditionDFAnalyzer;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.inspections.controlFlow.PhpConditionAlreadyCheckedInspection;
import com.jetbrains.php.lang.inspections.controlFlow.PhpSideEffectDetector;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.Variable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpFieldArrayEmptinessDfaBasedAnalyzerProcessor extends PhpArrayEmptinessDfaBasedAnalyzerProcessorBase {
  /**
   * The variable whose field is tracked. It is compared only by name, never by identity.
   */
  private final Variable myClassReference;

  public PhpFieldArrayEmptinessDfaBasedAnalyzerProcessor(@Nullable CharSequence name,
                                                         @NotNull Variable classReference,
                                                         @Nullable FieldReference fieldReference) {
    // The field reference is handed up as the tracked element, while the field name serves as the
    // tracked name.
    super(name, fieldReference);
    myClassReference = classReference;
  }

  @NotNull
  @Override
  protected PhpConditionDFAnalyzer<? extends PhpVariableDfaState<PhpArrayEmptinessState>>
  createAnalyzer() {
    // Overrides sameElement so that conditions are matched with sameFieldReference, against both
    // the field name and the holding variable.
    return new PhpArrayEmptinessConditionDfaAnalyzer(myVariableName) {
      @Override
      protected boolean sameElement(PsiElement element) {
        return element instanceof FieldReference &&
               PhpFieldArrayEmptinessDfaBasedAnalyzerProcessor.sameFieldReference(myClassReference,
                                                                                  PhpFieldArrayEmptinessDfaBasedAnalyzerProcessor.this.myVariableName,
                                                                                  (FieldReference)element);
      }
    };
  }

  @Override
  public boolean processAccessFieldByVariableInstruction(PhpAccessFieldByVariableInstruction instruction) {
    // The state resets only for the same field. Reads of it, and accesses to other fields, fall
    // through to the base processing.
    if (sameFieldReference(myClassReference, myVariableName, instruction.getFieldReference())) {
      if (isModifyingInstruction(instruction)) {
        setUnknownInstruction(instruction);
        return false;
      }
    }

    return super.processAccessFieldByVariableInstruction(instruction);
  }

  private void setUnknownInstruction(PhpInstruction instruction) {
    setState(new PhpVariableDfaStateWithInstruction<>(myVariableName, getUnknown(), instruction));
  }

  @Override
  public boolean processAccessVariableInstruction(PhpAccessVariableInstruction instruction) {
    // Any modifying access to the holding variable, such as $obj = new Foo(), invalidates what was
    // known about its field.
    PhpAccessInstruction.Access access = instruction.getAccess();
    if (PhpLangUtil.equalsVariableNames(myClassReference.getName(), instruction.getVariableName()) &&
        (PhpConditionAlreadyCheckedInspection.isModifyingAccess(access) || mayModifyViaCall(instruction, access))) {
      setUnknownInstruction(instruction);
      return false;
    }
    return super.processAccessVariableInstruction(instruction);
  }

  /**
   * A read or read-by-reference of the variable counts as a possible modification when it sits
   * inside a function call that the side-effect detector does not rule out, as in foo($obj).
   */
  private static boolean mayModifyViaCall(PhpAccessVariableInstruction instruction, PhpAccessInstruction.Access access) {
    return access instanceof PhpAccessInstruction.ReadOrReadRefAccess &&
           PhpSideEffectDetector.canContainSideEffect(PhpPsiUtil.getParentByCondition(instruction.getAnchor(), FunctionReference.INSTANCEOF));
  }

  @Override
  public boolean processPhpCallInstruction(PhpCallInstruction instruction) {
    FunctionReference functionReference = instruction.getFunctionReference();
    // A method call on the same variable, such as $obj->clear(), may change the field. It resets
    // the state unless side-effect detection rules that out.
    if (functionReference instanceof MethodReference) {
      PhpExpression classReference = ((MethodReference)functionReference).getClassReference();
      if (classReference instanceof Variable &&
          PhpLangUtil.equalsVariableNames(myClassReference.getName(), classReference.getName()) &&
          PhpSideEffectDetector.canContainSideEffect(functionReference)) {
        setUnknownInstruction(instruction);
        return false;
      }
    }
    return super.processPhpCallInstruction(instruction);
  }

  @Override
  public boolean sameElement(@Nullable PsiElement element) {
    return element instanceof FieldReference && sameFieldReference(myClassReference, myVariableName, (FieldReference)element);
  }

  public static boolean sameFieldReference(Variable originalClassReference, @Nullable CharSequence originalFieldName, @Nullable FieldReference element) {
    if (element == null) {
      return false;
    }
    // Field names are compared first. For example, $obj->items against a tracked name of other
    // fails here before the class reference is examined.
    if (!PhpLangUtil.equalsFieldNames(element.getName(), originalFieldName)) {
      return false;
    }
    // field reference has unknown class, not matching
    PhpExpression classReference = element.getClassReference();
    return classReference instanceof Variable && PhpLangUtil.equalsVariableNames(originalClassReference.getName(), classReference.getName());
  }

  /**
   * A field instruction counts as modifying when its access kind is modifying, or when its field
   * reference is a write target, as in $obj->items = [].
   */
  public static boolean isModifyingInstruction(PhpAccessFieldByVariableInstruction instruction) {
    PhpAccessInstruction.Access access = instruction.getAccess();
    if (PhpConditionAlreadyCheckedInspection.isModifyingAccess(access)) {
      return true;
    }
    FieldReference fieldReference = instruction.getFieldReference();
    return fieldReference != null && fieldReference.isWriteAccess();
  }
}
