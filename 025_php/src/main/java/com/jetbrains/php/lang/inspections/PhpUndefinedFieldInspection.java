package com.jetbrains.php.lang.inspections;

import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessFieldByVariableInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpEntryPointInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpInstruction;
import com.jetbrains.php.codeInsight.dataFlow.reachingDefinition.PhpDFAUtil;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.Variable;

import java.util.function.Consumer;

/** Fields that a reference names and no class declares; its helpers tell where a field is declared by assignment or guarded. */
public abstract class PhpUndefinedFieldInspection extends PhpUndefinedMemberInspection {
  /** Whether the reference resolves to no declaration at all. */
  public static boolean noResolvedDeclarationExists(PhpReference reference) {
    // No result at all; a reference with several candidates still counts as resolved.
    return reference.multiResolve(false).length == 0;
  }

  /** Whether the type is a trait whose every using class has the magic method. */
  public static boolean isTraitWithMagicMethodsInAllUsages(PhpType type, PhpIndex index, String magicMethod) {
    for (String fqn : type.getTypes()) {
      for (PhpClass trait : index.getTraitsByFQN(fqn)) {
        java.util.Collection<PhpClass> usages = index.getTraitUsages(trait);
        // A trait used by no class does not count, since allMatch on an empty collection would say
        // true.
        if (!usages.isEmpty() && usages.stream().allMatch(aClass -> aClass.findMethodByName(magicMethod) != null)) return true;
      }
    }
    return false;
  }

  /** Whether a {@code property_exists($object, 'name')} guard on the object of the reference tells the field exists. */
  public static void processDfaReachability(FieldReference reference, Ref<Boolean> canBeDefined, Ref<Boolean> canBeUndefined) {
    PhpExpression object = reference.getClassReference();
    PhpInstruction instruction = PhpUndefinedClassInspection.findNearestInstruction(reference);
    // A call on no object, a reference outside any flow or a field with no plain name leaves both
    // refs as the caller set them.
    if (object == null || instruction == null || reference.getName() == null) return;
    PhpDFAUtil.performReachingDefinition(instruction, canBeDefined, canBeUndefined,
                                         new PhpUndefinedMethodInspection.PhpEntityDefinedViaFunctionCallDFAnalyzer(object, reference.getName()) {
                                           @Override
                                           protected String getDefiningFunctionName() {
                                             return "property_exists";
                                           }
                                         });
  }

  /**
   * Walks back from the field's access: a path that meets a write of the field through the same variable declares
   * it there (told to the consumer); one that reaches the start of the flow leaves it undefined.
   */
  public static void processReachability(PhpPsiElement classReference, String fieldName, PhpInstruction fieldInstruction,
                                         Ref<Boolean> definedHere, Ref<Boolean> undefinedHere, Consumer<FieldReference> declaration) {
    // Only a field of a plain variable, as in $obj->field, can be declared by an earlier
    // assignment.
    if (!(classReference instanceof Variable) || fieldInstruction == null) return;
    String variableName = ((Variable)classReference).getName();
    PhpControlFlowUtil.processPredecessors(fieldInstruction, false, new PhpInstructionProcessor() {
      @Override
      public boolean processAccessFieldByVariableInstruction(PhpAccessFieldByVariableInstruction instruction) {
        PsiElement anchor = instruction.getAnchor();
        // Only a write of the same field through a variable of the same name declares it; a read,
        // or a write through another variable, does not.
        if (instruction.getAccess().isWrite() && anchor instanceof FieldReference &&
            PhpLangUtil.equalsFieldNames(instruction.getFieldName(), fieldName) &&
            PhpLangUtil.equalsVariableNames(instruction.getVariableName(), variableName)) {
          definedHere.set(true);
          declaration.accept((FieldReference)anchor);
          // False ends the walk at this write.
          return false;
        }
        // True goes on to earlier instructions.
        return true;
      }

      @Override
      public boolean processEntryPointInstruction(PhpEntryPointInstruction instruction) {
        // A path reached the start of the flow without the field written.
        undefinedHere.set(true);
        return false;
      }
    });
  }
}
