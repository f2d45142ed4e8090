/*
 * Reports places where an array is read while data flow shows it is empty. Checked sites are a
 * foreach source, the base of a read array access, the first argument of count and the second
 * argument of array_key_exists. For a plain variable, a predecessor walk first looks for an empty
 * assignment and falls back to the emptiness DFA processor if it finds none. For a field such as
 * $obj->field, the field inference walk and the field processor are combined the same way. The
 * instruction that made the array empty anchors an on-the-fly quick fix that shows the cause.
 */
package com.jetbrains.php.lang.inspections.controlFlow.dfa;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessFieldByVariableInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessVariableInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpInstruction;
import com.jetbrains.php.codeInsight.typeInference.PhpDfaBasedAnalyzerProcessor;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.inspections.controlFlow.PhpConditionAlreadyCheckedInspection;
import com.jetbrains.php.lang.psi.elements.ArrayAccessExpression;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.ForeachStatement;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.Arrays;
import java.util.Objects;
import java.util.stream.Collectors;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpArrayIsAlwaysEmptyInspection extends PhpInspection {
  @NotNull
  @Override
  public PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpForeach(ForeachStatement foreach) {
        doCheckArray(foreach.getArray());
      }

      @Override
      public void visitPhpArrayAccessExpression(ArrayAccessExpression expression) {
        // Writes such as $a[] = 1 are skipped, because they fill the array rather than read it.
        if (!expression.isWriteAccess()) {
          doCheckArray(expression.getValue());
        }
      }

      @Override
      public void visitPhpFunctionCall(FunctionReference reference) {
        // getArrayParameter returns null for other functions. That null reaches
        // getAlwaysEmptyInstruction, matches neither branch and yields null, so nothing is
        // reported.
        doCheckArray(getArrayParameter(reference));
      }

      private void doCheckArray(PsiElement arrayVariable) {
        PhpInstruction instruction = getAlwaysEmptyInstruction(arrayVariable);
        if (instruction != null) {
          // The problem is registered on the checked expression itself, while the fix points at
          // the instruction that caused the emptiness.
          holder.registerProblem(arrayVariable, PhpBundle.message("inspection.message.array.always.empty.at.this.point"), getFixes(instruction));
        }
      }

      // The show-cause fix is offered only in on-the-fly mode and only when the cause instruction
      // has a PSI anchor. Batch runs and anchorless instructions get an empty fix array.
      private LocalQuickFix[] getFixes(PhpInstruction instruction) {
        if (isOnTheFly) {
          PsiElement anchor = instruction.getAnchor();
          if (anchor != null) {
            return new LocalQuickFix[]{new PhpConditionAlreadyCheckedInspection.PhpShowCauseInstructionQuickFix(anchor) {
              @Override
              @NotNull
              @Nls
              protected String getHintMessage() {
                return PhpBundle.message("hint.evaluation.makes.array.always.empty");
              }
            }
            };
          }
        }
        return LocalQuickFix.EMPTY_ARRAY;
      }
    };
  }

  @Nullable
  private static PhpInstruction getAlwaysEmptyInstruction(PsiElement reference) {
    if (reference instanceof Variable) {
      // Superglobals such as $_GET are excluded from the check.
      if (!PhpLangUtil.isSuperGlobal(((Variable)reference).getName())) {
        PhpAccessVariableInstruction instruction = PhpControlFlowUtil.getAccessInstruction((Variable)reference, PhpAccessVariableInstruction.class);
        if (instruction != null) {
          return getAlwaysEmptyInstruction(instruction);
        }
      }
    } else if (reference instanceof FieldReference) {
      PhpExpression classReference = ((FieldReference)reference).getClassReference();
      // Only fields reached through a variable, such as $this->items, are checked. A class
      // reference that is not a Variable, such as a call result, gives null.
      if (classReference instanceof Variable) {
        PhpAccessFieldByVariableInstruction instruction = PhpControlFlowUtil.getAccessInstruction((PhpPsiElement)reference, PhpAccessFieldByVariableInstruction.class);
        if (instruction != null) {
          PhpFieldArrayEmptinessDfaBasedAnalyzerProcessor processor = new PhpFieldArrayEmptinessDfaBasedAnalyzerProcessor(
            ((FieldReference)reference).getName(), (Variable)classReference, (FieldReference)reference
          );

          // These holders collect what the field inference walk finds: the instruction that made
          // the field empty, and a flag that is set when the paths are ambiguous.
          final Ref<PhpInstruction> inferredAlwaysEmpty = new Ref<>(null);
          final Ref<Boolean> inferredAmbiguous = new Ref<>(false);
          PhpControlFlowUtil.processPredecessors(instruction, false, new PhpInferredFieldArrayEmptinessProcessor(
            inferredAlwaysEmpty,
            inferredAmbiguous,
            instruction,
            (FieldReference)reference,
            (Variable)classReference
          ));

          // The direct inference is used only when it found an instruction and saw no ambiguity.
          // Otherwise the full DFA processor decides.
          if (inferredAmbiguous.get() || inferredAlwaysEmpty.get() == null) {
            return getAlwaysEmptyFromDFAInstruction(instruction, processor);
          } else {
            return inferredAlwaysEmpty.get();
          }
        }
      }
    }

    return null;
  }

  private static PhpInstruction getAlwaysEmptyInstruction(PhpAccessVariableInstruction instruction) {
    PhpArrayEmptinessDfaBasedAnalyzerProcessor processor = new PhpArrayEmptinessDfaBasedAnalyzerProcessor(
      instruction.getVariableName(),
      (Variable)instruction.getAnchor()
    );

    // An empty assignment found by the direct walk wins. The DFA processor runs only when that
    // walk returns null.
    PhpInstruction immediatelyAlwaysEmpty = getAlwaysEmptyAssignmentInstruction(instruction);
    return immediatelyAlwaysEmpty == null ? getAlwaysEmptyFromDFAInstruction(instruction, processor) : immediatelyAlwaysEmpty;
  }

  /**
   * Runs the processor over the predecessors, then reports its final instruction only if the
   * resolved state is EMPTY. A null state, NOT_EMPTY or UNKNOWN all give null.
   */
  private static PhpInstruction getAlwaysEmptyFromDFAInstruction(PhpInstruction instruction, PhpArrayEmptinessDfaBasedAnalyzerProcessorBase processor) {
    PhpControlFlowUtil.processPredecessors(instruction, false, processor);
    PhpDfaBasedAnalyzerProcessor.PhpVariableDfaStateWithInstruction<PhpArrayEmptinessDfaBasedAnalyzerProcessorBase.PhpArrayEmptinessState> state = processor.getState();
    return state == null || state.getState() != PhpArrayEmptinessDfaBasedAnalyzerProcessorBase.PhpArrayEmptinessState.EMPTY
           ? null
           : state.getInstruction();
  }

  private static PhpInstruction getAlwaysEmptyAssignmentInstruction(PhpAccessVariableInstruction instruction) {
    final Ref<PhpInstruction> inferredAlwaysEmpty = new Ref<>(null);
    final Ref<Boolean> inferredAmbiguous = new Ref<>(false);
    PhpControlFlowUtil.processPredecessors(instruction, false, new PhpInferredArrayEmptinessProcessor(inferredAlwaysEmpty, inferredAmbiguous, instruction));
    // An ambiguous walk discards any instruction it found, so null is returned and the caller
    // falls back to the DFA processor.
    return inferredAmbiguous.get() ? null : inferredAlwaysEmpty.get();
  }

  @Nullable
  private static PsiElement getArrayParameter(FunctionReference functionReference) {
    // Both checks compare fully qualified names with a leading backslash, so a namespaced user
    // function named count does not match.
    String fqn = resolveFQN(functionReference);
    if ("\\count".equals(fqn)) {
      return functionReference.getParameter(0);
    }
    if ("\\array_key_exists".equals(fqn)) {
      // array_key_exists takes the array as its second argument, at index 1.
      return functionReference.getParameter(1);
    }
    return null;
  }

  @Nullable
  private static String resolveFQN(FunctionReference functionReference) {
    // Collects the distinct FQNs of all resolved Function targets. getOnlyItem yields a name only
    // when exactly one distinct FQN remains, so unresolved or ambiguous calls give null and are
    // not checked.
    return ContainerUtil.getOnlyItem(Arrays.stream(functionReference.multiResolve(false))
                                       .map(e -> ObjectUtils.tryCast(e.getElement(), Function.class))
                                       .filter(Objects::nonNull)
                                       .map(PhpNamedElement::getFQN)
                                       .collect(Collectors.toSet()));
  }
}
