/*
 * Builds a file-based index over PHP files. For each class that has its own constructor, it
 * records which fields that constructor may write, keyed by the class FQN. The indexer walks the
 * constructor's control flow with one processor: writes through $this->field add the field name,
 * and so do writes into elements of such a field's array. A call that receives $this, or a method
 * called on $this, sets the any-field flag. The externalizer stores the flag followed by the
 * names, and canBeAssigned answers queries from both.
 */
package com.jetbrains.php.lang.psi.stubs.indexes;

import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.indexing.DataIndexer;
import com.intellij.util.indexing.FileBasedIndex;
import com.intellij.util.indexing.FileBasedIndexExtension;
import com.intellij.util.indexing.FileContent;
import com.intellij.util.indexing.ID;
import com.intellij.util.io.DataExternalizer;
import com.intellij.util.io.EnumeratorStringDescriptor;
import com.intellij.util.io.KeyDescriptor;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessFieldByVariableInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpArrayAccessInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpCallInstruction;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.inspections.controlFlow.PhpPrivateFieldCanBeLocalVariableInspection;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.elements.ArrayAccessExpression;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.Variable;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * For each class of a file with its own constructor, keyed by the class FQN: the names of the fields the constructor
 * assigns through {@code $this}, or any field once it hands {@code $this} to a call that may assign more.
 */
public class PhpFieldNamesAssignedByTheConstructorIndex
  extends FileBasedIndexExtension<String, PhpFieldNamesAssignedByTheConstructorIndex.AssignedFieldNames> {
  public static final ID<String, AssignedFieldNames> KEY = ID.create("php.field.names.assigned.by.the.constructor");

  /**
   * read must consume the flag and then the name set in the same order save writes them, or every
   * stored entry is misread.
   */
  private static final DataExternalizer<AssignedFieldNames> EXTERNALIZER = new DataExternalizer<>() {
    @Override
    public void save(@NotNull DataOutput out, AssignedFieldNames value) throws IOException {
      out.writeBoolean(value.myAnyField);
      StringSetDataExternalizer.INSTANCE.save(out, value.myNames);
    }

    @Override
    public AssignedFieldNames read(@NotNull DataInput in) throws IOException {
      boolean anyField = in.readBoolean();
      return new AssignedFieldNames(anyField, StringSetDataExternalizer.INSTANCE.read(in));
    }
  };

  /** The field names a constructor assigns; with anyField, it may assign any. */
  public static final class AssignedFieldNames {
    /**
     * When true, canBeAssigned is true for every name, whatever myNames holds; for example, a
     * constructor that calls $this->init().
     */
    private final boolean myAnyField;
    private final Set<String> myNames;

    AssignedFieldNames(boolean anyField, Set<String> names) {
      myAnyField = anyField;
      myNames = names;
    }

    /**
     * For example, with names {a} and no any-field flag, a gives true and b gives false.
     */
    public boolean canBeAssigned(@NotNull String fieldName) {
      return myAnyField || myNames.contains(fieldName);
    }
  }

  /** For a write into an element of a field's array ({@code $this->items[] = $v}): the access of that field. */
  public static @Nullable PhpAccessFieldByVariableInstruction findFieldReadNestedInArrayAccess(@NotNull PhpArrayAccessInstruction instruction) {
    PsiElement base = instruction.getAnchor();
    while (base instanceof ArrayAccessExpression) base = ((ArrayAccessExpression)base).getValue();
    // A base that is no field, such as $local[] = $v, gives null.
    return base instanceof FieldReference
           ? PhpControlFlowUtil.getAccessInstruction((FieldReference)base, PhpAccessFieldByVariableInstruction.class)
           : null;
  }

  /** Whether the call may change the object the variable holds: a method called on it, or the variable passed to it. */
  public static boolean canAffectTheInstanceStateByVariableName(@NotNull PhpCallInstruction instruction, @Nullable CharSequence variableName) {
    FunctionReference call = instruction.getFunctionReference();
    // A method called on the variable counts, as does passing the variable itself as a direct
    // argument; an argument such as $this->x is no Variable and does not count.
    if (call instanceof MethodReference && isVariableNamed(((MethodReference)call).getClassReference(), variableName)) return true;
    for (PsiElement argument : call.getParameters()) {
      if (isVariableNamed(argument, variableName)) return true;
    }
    return false;
  }

  private static boolean isVariableNamed(@Nullable PsiElement element, @Nullable CharSequence name) {
    return element instanceof Variable && PhpLangUtil.equalsVariableNames(((Variable)element).getName(), name);
  }

  private static AssignedFieldNames collect(@NotNull Method constructor) {
    Set<String> names = new LinkedHashSet<>();
    // A one-element array lets the anonymous processor below set the flag.
    boolean[] anyField = {false};
    PhpControlFlowUtil.processFlow(constructor.getControlFlow(), new PhpInstructionProcessor() {
      @Override
      public boolean processAccessFieldByVariableInstruction(PhpAccessFieldByVariableInstruction instruction) {
        // Only writes count: a read of $this->x, or a field with no static name, adds nothing.
        if (PhpLangUtil.isThisReference(instruction.getVariableName()) && instruction.getFieldName() != null &&
            !PhpPrivateFieldCanBeLocalVariableInspection.isReadInstruction(instruction)) {
          names.add(instruction.getFieldName().toString());
        }
        return true;
      }

      @Override
      public boolean processArrayAccessInstruction(PhpArrayAccessInstruction instruction) {
        // Reads of array elements are skipped; only a write such as $this->items[] = $v records
        // its field, items.
        if (!PhpPrivateFieldCanBeLocalVariableInspection.isReadInstruction(instruction)) {
          PhpAccessFieldByVariableInstruction field = findFieldReadNestedInArrayAccess(instruction);
          if (field != null && PhpLangUtil.isThisReference(field.getVariableName()) && field.getFieldName() != null) {
            names.add(field.getFieldName().toString());
          }
        }
        return true;
      }

      @Override
      public boolean processPhpCallInstruction(PhpCallInstruction instruction) {
        // Once set, the flag stays set for the rest of the walk; names keep being collected as
        // well.
        if (canAffectTheInstanceStateByVariableName(instruction, "this")) anyField[0] = true;
        return true;
      }
    });
    // Both the flag and the names are stored, even when the flag alone already decides
    // canBeAssigned.
    return new AssignedFieldNames(anyField[0], names);
  }

  @Override
  public @NotNull ID<String, AssignedFieldNames> getName() {
    return KEY;
  }

  @Override
  public @NotNull DataIndexer<String, AssignedFieldNames, FileContent> getIndexer() {
    return inputData -> {
      Map<String, AssignedFieldNames> map = new HashMap<>();
      // Content whose PSI is not a PhpFile gives an empty map.
      if (inputData.getPsiFile() instanceof PhpFile) {
        for (PhpClass phpClass : PsiTreeUtil.findChildrenOfType(inputData.getPsiFile(), PhpClass.class)) {
          // Classes for which getOwnConstructor returns null get no entry at all.
          Method constructor = phpClass.getOwnConstructor();
          // A later class with the same FQN in the file replaces the earlier one's entry.
          if (constructor != null) map.put(phpClass.getFQN(), collect(constructor));
        }
      }
      return map;
    };
  }

  @Override
  public @NotNull KeyDescriptor<String> getKeyDescriptor() {
    return EnumeratorStringDescriptor.INSTANCE;
  }

  @Override
  public @NotNull DataExternalizer<AssignedFieldNames> getValueExternalizer() {
    return EXTERNALIZER;
  }

  @Override
  public int getVersion() {
    // Per the FileBasedIndex contract, this number must change whenever the stored layout or what
    // is collected changes, so stored data gets rebuilt.
    return 1;
  }

  @Override
  public FileBasedIndex.@NotNull InputFilter getInputFilter() {
    return PhpConstantNameIndex.PHP_INPUT_FILTER;
  }

  @Override
  public boolean dependsOnFileContent() {
    // True because entries come from the file's parsed PSI, not only from its name or type.
    return true;
  }
}
