/*
 * Drives two backward walks from one instruction: this processor gathers the types that reach the
 * use, and then a condition processor narrows them by the guards on the way. Each path ends at the
 * first unset, write, foreach binding, parameter or captured variable of the name. Element writes
 * only add to the type and let the walk go on. The instruction the walk starts from is ignored
 * when it is met again.
 */
package com.jetbrains.php.codeInsight.typeInference;

import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.codeInsight.PhpScopeHolder;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessVariableInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpArrayAccessInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpEntryPointInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpInstruction;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.elements.ArrayAccessExpression;
import com.jetbrains.php.lang.psi.elements.ForeachStatement;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpTypedElement;
import com.jetbrains.php.lang.psi.elements.PhpUseList;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeAnalyserVisitor;

/**
 * Infers a variable's type from the flow before a use of it: each path ends at the nearest write of the variable, whose
 * assigned value gives the type, or at the start of the function, where a parameter or a variable a closure captures
 * gives it. Writes of its elements ({@code $a[] = 1}) make it an array of their values on the way.
 */
public class PhpVariableInferredTypeAnalyzerProcessor extends PhpTypeAnalyzerProcessor {
  /**
   * The variable at the use; it is skipped when use lists are searched, so the use itself is never
   * taken for a captured variable.
   */
  private final Variable myVariable;
  private final CharSequence myVariableName;
  private final PhpScopeHolder myScopeHolder;
  private final PhpInstruction myInstruction;

  public PhpVariableInferredTypeAnalyzerProcessor(Variable variable, CharSequence variableName, PhpScopeHolder scopeHolder,
                                                  PhpInstruction instruction) {
    myVariable = variable;
    myVariableName = variableName;
    myScopeHolder = scopeHolder;
    myInstruction = instruction;
  }

  /** The variable's type at the instruction, narrowed by the conditions that guard it. */
  public static PhpType inferTypeDfaBasedTypeStateAware(Variable variable, CharSequence variableName, PhpScopeHolder scopeHolder,
                                                        PhpInstruction instruction) {
    PhpVariableInferredTypeAnalyzerProcessor processor = new PhpVariableInferredTypeAnalyzerProcessor(variable, variableName, scopeHolder, instruction);
    // The walks are separate: the first collects the assigned types, the second the states the
    // conditions set, and the collected type is then passed to the condition processor's apply.
    PhpControlFlowUtil.processPredecessors(instruction, false, processor);
    PhpDfaBasedTypeStateInferredAnalyzerProcessor conditions = new PhpDfaBasedTypeStateInferredAnalyzerProcessor(variableName, variable, false);
    PhpControlFlowUtil.processPredecessors(instruction, false, conditions);
    return conditions.apply(processor.getType());
  }

  /** The variable an array access starts from, {@code $a} of {@code $a['x']['y']}; null when it starts from none. */
  public static CharSequence getBaseVariableName(PhpArrayAccessInstruction instruction) {
    PsiElement value = instruction.getAnchor();
    while (value instanceof ArrayAccessExpression) value = ((ArrayAccessExpression)value).getValue();
    return value instanceof Variable ? ((Variable)value).getNameCS() : null;
  }

  @Override
  public boolean processAccessVariableInstruction(PhpAccessVariableInstruction instruction) {
    if (instruction == myInstruction || !PhpLangUtil.equalsVariableNames(instruction.getVariableName(), myVariableName)) return true;
    // unset leaves the variable null on this path, so null is added and the path ends.
    if (instruction.getAccess().isUnset()) {
      setType(PhpType.NULL);
      return false;
    }
    // Reads pass by; only a write or a by-reference write ends the path with a type.
    if (!instruction.getAccess().isWrite() && !instruction.getAccess().isWriteRef()) return true;
    PhpPsiElement anchor = instruction.getAnchor();
    PsiElement parent = anchor.getParent();
    // A foreach binding: the key variable gets int|string, and any other bound variable gets the
    // element type of the iterated array; an untyped array adds nothing, but the path still ends.
    if (parent instanceof ForeachStatement) {
      PhpPsiElement array = ((ForeachStatement)parent).getArray();
      if (((ForeachStatement)parent).getKey() == anchor) setType(PhpType.or(PhpType.INT, PhpType.STRING));
      else if (array instanceof PhpTypedElement) setType(((PhpTypedElement)array).getType().elementType());
      return false;
    }
    // Otherwise the type comes from the written variable itself through PhpTypeAnalyserVisitor; an
    // anchor that is not an expression adds nothing but still ends the path.
    if (anchor instanceof PhpExpression) {
      PhpTypeAnalyserVisitor visitor = new PhpTypeAnalyserVisitor();
      visitor.addTypeFromExpression((PhpExpression)anchor);
      setType(visitor.getType());
    }
    return false;
  }

  @Override
  public boolean processArrayAccessInstruction(PhpArrayAccessInstruction instruction) {
    // $a[] = 1 or $a['k'] = 1 adds an array of the value's type through pluralise. Only direct
    // elements count: for $a['x']['y'] the access's value is $a['x'], not a Variable. The walk
    // goes on, so the earlier write of $a itself is found too.
    if (instruction.getAccess().isWrite() && PhpLangUtil.equalsVariableNames(getBaseVariableName(instruction), myVariableName)) {
      PhpType assigned = getAssignedType(instruction.getAnchor());
      if (assigned != null && instruction.getAnchor().getValue() instanceof Variable) setType(assigned.pluralise());
    }
    return true;
  }

  @Override
  public boolean processEntryPointInstruction(PhpEntryPointInstruction instruction) {
    // At the start of the flow, a parameter of the same name gives its declared type, else a
    // variable the closure's use list captures gives its type; the first match wins.
    if (myScopeHolder instanceof Function) {
      for (Parameter parameter : ((Function)myScopeHolder).getParameters()) {
        if (PhpLangUtil.equalsVariableNames(parameter.getName(), myVariableName)) {
          setType(parameter.getType());
          return false;
        }
      }
      PhpUseList useList = PsiTreeUtil.getChildOfType(myScopeHolder, PhpUseList.class);
      if (useList != null) {
        for (Variable captured : PsiTreeUtil.getChildrenOfTypeAsList(useList, Variable.class)) {
          if (captured != myVariable && PhpLangUtil.equalsVariableNames(captured.getName(), myVariableName)) {
            setType(captured.getType());
            return false;
          }
        }
      }
    }
    // The entry ends every path; with no matching parameter or capture, or a scope holder that is
    // not a function, it adds no type.
    return false;
  }
}
