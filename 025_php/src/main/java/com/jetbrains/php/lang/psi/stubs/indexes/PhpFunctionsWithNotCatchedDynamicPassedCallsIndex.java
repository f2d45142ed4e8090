/*
 * For each top-level function in a PHP file, records the positions of parameters that are invoked
 * as callables with no catch attached to the call, and that are never assigned in the function.
 * getParameterIndicesCalledWithoutCatch walks each function's control flow once, dropping a
 * parameter from its tracked map on any write and noting tracked names called through a variable.
 * After the walk, only noted names that are still tracked become indices. These index sets are
 * stored under the function's fully qualified name and serialized as a count followed by the ints.
 * Functions with no such parameters get no entry.
 */
package com.jetbrains.php.lang.psi.stubs.indexes;

import com.intellij.util.ObjectUtils;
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
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessVariableInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpCallInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpCatchConditionInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpCallInstructionImpl;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpHostInstructionImpl;
import com.jetbrains.php.lang.inspections.parameterCountMismatch.PhpFuncGetArgUsageProvider;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.Variable;

import gnu.trove.TIntHashSet;
import gnu.trove.TObjectIntHashMap;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public final class PhpFunctionsWithNotCatchedDynamicPassedCallsIndex
  extends FileBasedIndexExtension<String, TIntHashSet> {
  /**
   * The ID is public so other code can query the stored index sets by function name.
   */
  @NonNls public static final ID<String, TIntHashSet> KEY = ID.create("php.functions.with.not.catched.dynamic.passed.calls");

  /**
   * save writes the count and then each element, and read consumes them in the same order. Element
   * order does not matter because the result is a set.
   */
  public static final DataExternalizer<TIntHashSet> EXTERNALIZER = new DataExternalizer<>() {
    @Override
    public void save(@NotNull DataOutput out, TIntHashSet value) throws IOException {
      out.writeInt(value.size());
      for (int i : value.toArray()) {
        out.writeInt(i);
      }
    }

    @Override
    public TIntHashSet read(@NotNull DataInput in) throws IOException {
      int size = in.readInt();
      TIntHashSet set = new TIntHashSet(size);
      for (int i = 0; i < size; i++) {
        set.add(in.readInt());
      }
      return set;
    }
  };

  /**
   * Returned when a function has nothing to report. The indexer stores only non-empty sets, so
   * this instance never reaches the index.
   */
  private final static TIntHashSet EMPTY = new TIntHashSet();

  @Override
  public @NotNull ID<String, TIntHashSet> getName() {
    return KEY;
  }

  @Override
  public @NotNull DataIndexer<String, TIntHashSet, FileContent> getIndexer() {
    return inputData -> {
      final Map<String, TIntHashSet> map = new HashMap<>();
      // tryCast yields null for non-PHP PSI, which leaves the map empty.
      final PhpFile file = ObjectUtils.tryCast(inputData.getPsiFile(), PhpFile.class);
      if (file != null) {
        for (final Function function : PhpFuncGetArgUsageProvider.findTopLevelFunctions(file)) {
          final TIntHashSet result = getParameterIndicesCalledWithoutCatch(function);
          // Empty results are skipped, so a missing key means no matching parameter. If two
          // functions in one file share a name, the later put replaces the earlier set.
          if (!result.isEmpty()) {
            map.put(function.getFQN(), result);
          }
        }
      }
      return map;
    };
  }

  private static @NotNull TIntHashSet getParameterIndicesCalledWithoutCatch(final Function function) {
    final Parameter[] parameters = function.getParameters();
    // Without parameters there is nothing to track.
    if (parameters.length == 0) {
      return EMPTY;
    }

    // Maps each parameter name to its position. An entry is removed as soon as the parameter is
    // written.
    final TObjectIntHashMap<CharSequence> nonOverwrittenParameterNamesWithIndices = new TObjectIntHashMap<>(parameters.length);
    // Collects the names of parameters called through a variable with no catch found after the
    // call.
    final Set<CharSequence> nonCatchedCalledParameters = new HashSet<>(parameters.length);

    for (int i = 0; i < parameters.length; ++i) {
      // With a repeated name such as ($a, $a), the later position wins, so a maps to 1.
      nonOverwrittenParameterNamesWithIndices.put(parameters[i].getName(), i);
    }

    PhpControlFlowUtil.processFlow(function.getControlFlow(),
                                   new PhpInstructionProcessor() {
                                     @Override
                                     public boolean processAccessVariableInstruction(final PhpAccessVariableInstruction instruction) {
                                       // Once every parameter has been written nothing is left to
                                       // find, and returning false ends the walk early.
                                       if (nonOverwrittenParameterNamesWithIndices.isEmpty()) {
                                         return false;
                                       }

                                       final CharSequence name = instruction.getVariableName();

                                       // Variables that are not still-tracked parameters are
                                       // ignored.
                                       if (!nonOverwrittenParameterNamesWithIndices.containsKey(name)) {
                                         return true;
                                       }

                                       // A write removes the name for good. Because the filtering
                                       // happens after the walk, even an earlier call is dropped:
                                       // for f($cb){ $cb(); $cb = null; } no index is stored.
                                       if (instruction.getAccess().isWrite()) {
                                         nonOverwrittenParameterNamesWithIndices.remove(name);

                                         return true;
                                       }

                                       // Reads leave the tracking unchanged.
                                       return true;
                                     }

                                     @Override
                                     public boolean processPhpCallInstruction(final PhpCallInstruction instruction) {
                                       final FunctionReference reference = instruction.getFunctionReference();

                                       // A missing name node means the callee is an expression, as
                                       // in $cb(), so the first PSI child is checked as the called
                                       // variable.
                                       if (reference.getNameNode() == null) {
                                         Variable variable = ObjectUtils.tryCast(reference.getFirstPsiChild(), Variable.class);
                                         final String variableName = variable != null ? variable.getName() : null;

                                         // The name is recorded only if it is still unwritten at
                                         // this point in the walk and no catch follows the call.
                                         if (variableName != null &&
                                             nonOverwrittenParameterNamesWithIndices.containsKey(variableName) &&
                                             !insideTryStatement(instruction)) {
                                           nonCatchedCalledParameters.add(variableName);
                                         }
                                       }

                                       return true;
                                     }
                                   }
    );

    // Either no uncaught dynamic call was seen, or every parameter was overwritten.
    if (nonCatchedCalledParameters.isEmpty() || nonOverwrittenParameterNamesWithIndices.isEmpty()) {
      return EMPTY;
    }

    // Only names still unwritten after the walk are turned into positions. For example, f($a, $b){
    // $b(); } yields {1}.
    final TIntHashSet res = new TIntHashSet();
    nonCatchedCalledParameters.forEach(name -> {
      if (nonOverwrittenParameterNamesWithIndices.containsKey(name)) {
        res.add(nonOverwrittenParameterNamesWithIndices.get(name));
      }
    });

    return res;
  }

  private static boolean insideTryStatement(PhpCallInstruction instruction) {
    // A call counts as being in a try when one of its direct successors is a host instruction
    // whose own direct successors include a catch condition. The cast relies on the instruction
    // being the implementation class.
    return ((PhpCallInstructionImpl)instruction).getSuccessors().stream().anyMatch(PhpFunctionsWithNotCatchedDynamicPassedCallsIndex::isCatchHostInstruction);
  }

  private static boolean isCatchHostInstruction(PhpInstruction instruction) {
    return instruction instanceof PhpHostInstructionImpl &&
           ((PhpHostInstructionImpl)instruction).getSuccessors().stream().anyMatch(PhpCatchConditionInstruction.class::isInstance);
  }

  @Override
  public @NotNull KeyDescriptor<String> getKeyDescriptor() {
    return EnumeratorStringDescriptor.INSTANCE;
  }

  @Override
  public @NotNull DataExternalizer<TIntHashSet> getValueExternalizer() {
    return EXTERNALIZER;
  }

  @Override
  public int getVersion() {
    // Changing this number makes the platform rebuild the stored data.
    return 1;
  }

  @Override
  public FileBasedIndex.@NotNull InputFilter getInputFilter() {
    return PhpConstantNameIndex.PHP_INPUT_FILTER;
  }

  @Override
  public boolean dependsOnFileContent() {
    return true;
  }
}
