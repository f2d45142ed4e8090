/*
 * Indexes the top-level functions of each PHP file that pass a local purity test: they are not
 * phpdoc or abstract methods and carry no pure attribute, they take no callable-typed or
 * by-reference parameters, and their control flow reaches only side-effect-free anchors. The flow
 * must also call nothing but standard pure functions and construct no objects. Entries are keyed
 * by short name, with a set of FQNs as the value. isTriviallyPure(Project, Function) looks up the
 * short name and then checks that the function's own FQN is in one of the stored sets. The two
 * public side-effect checks are shared helpers whose global flag relaxes the by-reference rule.
 */
package com.jetbrains.php.lang.psi.stubs.indexes;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.indexing.DataIndexer;
import com.intellij.util.indexing.FileBasedIndex;
import com.intellij.util.indexing.FileBasedIndexExtension;
import com.intellij.util.indexing.FileContent;
import com.intellij.util.indexing.ID;
import com.intellij.util.io.DataExternalizer;
import com.intellij.util.io.EnumeratorStringDescriptor;
import com.intellij.util.io.KeyDescriptor;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlow;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpCallInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpConstructorCallInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpExitPointInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpInstruction;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocMethod;
import com.jetbrains.php.lang.inspections.codeSmell.PhpParameterByRefIsNotUsedAsReferenceInspection;
import com.jetbrains.php.lang.inspections.controlFlow.PhpSideEffectDetector;
import com.jetbrains.php.lang.inspections.parameterCountMismatch.PhpFuncGetArgUsageProvider;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpAttribute;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class PhpTriviallyPureFunctionsIndex extends FileBasedIndexExtension<String, Set<String>> {
  @NotNull
  public static final ID<String, Set<String>> KEY = ID.create("php.trivial.pure");

  /**
   * Passed as the second argument to getParametersByRefNames.
   */
  private static final int[] EMPTY = new int[0];

  @NotNull
  @Override
  public ID<String, Set<String>> getName() {
    return KEY;
  }

  @NotNull
  @Override
  public DataIndexer<String, Set<String>, FileContent> getIndexer() {
    return inputData -> {
      // Functions in one file that share a short name are merged by set union, e.g. \A\foo and
      // \B\foo both give key "foo" with value {"\A\foo", "\B\foo"}.
      return
        PhpFuncGetArgUsageProvider.findTopLevelFunctions(inputData.getPsiFile())
          .filter(PhpTriviallyPureFunctionsIndex::isTriviallyPure)
          .toMap(PhpNamedElement::getName, f -> Collections.singleton(f.getFQN()), ContainerUtil::union);
    };
  }

  private static boolean isTriviallyPure(@NotNull Function function) {
    // Functions already marked pure, phpdoc methods and abstract methods are never indexed.
    if (cannotBeTriviallyPure(function)) return false;

    Ref<Boolean> nonTrivial = Ref.create(false);
    // global is false here, so any by-reference parameter disqualifies the function. The function
    // must also make no calls to non-standard-pure functions and no constructor calls, which the
    // visitor records in nonTrivial.
    return !canContainSideEffects(function, nonTrivial, false) && !nonTrivial.get();
  }

  public static boolean isTriviallyPure(@NotNull Project project, @NotNull Function function) {
    // The short-name lookup returns sets from every file, so matching on the FQN keeps a different
    // function with the same short name from giving a false positive.
    return FileBasedIndex.getInstance().getValues(KEY, function.getName(), GlobalSearchScope.allScope(project))
      .stream().anyMatch(s -> s.contains(function.getFQN()));
  }

  @NotNull
  @Override
  public KeyDescriptor<String> getKeyDescriptor() {
    return EnumeratorStringDescriptor.INSTANCE;
  }

  @NotNull
  @Override
  public DataExternalizer<Set<String>> getValueExternalizer() {
    return StringSetDataExternalizer.INSTANCE;
  }

  @Override
  public int getVersion() {
    return 18;
  }

  @Override
  public FileBasedIndex.@NotNull InputFilter getInputFilter() {
    return PhpConstantNameIndex.PHP_INPUT_FILTER;
  }

  @Override
  public boolean dependsOnFileContent() {
    return true;
  }

  public static boolean cannotBeTriviallyPure(Function function) {
    return PhpSideEffectDetector.hasPureAttribute(function) || function instanceof PhpDocMethod ||
           (function instanceof Method && ((Method)function).isAbstract());
  }

  /**
   * @param function - function to be checked
   * @param nonTrivial - ref to detect if there are nonTrivial function calls
   * @param global - whether by-reference parameters that are never used as references are tolerated
   * @return if the function can potentially contain side effects to a non-local variable
   */
  public static boolean canContainSideEffects(
    Function function,
    Ref<@NotNull Boolean> nonTrivial,
    boolean global) {
    // Any parameter whose type may be callable is treated as a possible side effect before the
    // body is examined.
    if (ContainerUtil.exists(function.getParameters(), p -> PhpType.intersects(p.getType(), PhpType.CALLABLE))) return true;

    // The empty flag starts true and is cleared only by an anchor found in the function's real
    // body.
    return canContainsSideEffect(function, nonTrivial, Ref.create(true), global);
  }

  public static boolean canContainsSideEffect(
    Function function,
    Ref<Boolean> nonTrivial,
    Ref<@NotNull Boolean> empty,
    boolean global) {
    Parameter[] parameters = function.getParameters();
    Map<CharSequence, PsiElement> parameterRefsByName = PhpParameterByRefIsNotUsedAsReferenceInspection.getParametersByRefNames(parameters, EMPTY);
    // With global false, any by-reference parameter yields true. With global true, the result is
    // true unless every by-reference parameter is unused as a reference. For example, with two
    // by-reference parameters where one is used as a reference, the sizes 1 and 2 differ, so the
    // result is true.
    if (!parameterRefsByName.isEmpty() && (!global || PhpParameterByRefIsNotUsedAsReferenceInspection.getUnusedAsRefParameters(
      function, parameterRefsByName).size() != parameterRefsByName.size())) {
      return true;
    }

    Ref<Boolean> canContainSideEffect = Ref.create(false);

    PhpControlFlow flow = function.getControlFlow();
    // With no instructions the method returns false before the empty flag is consulted.
    if (flow.getInstructions().length == 0) return false;

    PhpControlFlowUtil.processSuccessors(flow.getEntryPoint(), false, new PhpInstructionProcessor() {

      @Override
      public boolean processPhpCallInstruction(PhpCallInstruction instruction) {
        // A call to a function that is not standard-pure does not stop the walk; it only marks the
        // function as non-trivial.
        if (!PhpCodeInsightUtil.isStdPureFunction(instruction.getFunctionReference())) nonTrivial.set(true);
        return super.processPhpCallInstruction(instruction);
      }

      @Override
      public boolean processConstructorCallInstruction(PhpConstructorCallInstruction instruction) {
        nonTrivial.set(true);
        return super.processConstructorCallInstruction(instruction);
      }

      @Override
      public boolean processInstruction(PhpInstruction instruction) {
        PsiElement anchor = instruction.getAnchor();
        // Instructions without a PSI anchor are skipped.
        if (anchor == null) return true;

        // Anchors inside a parameter default value, or inside an attribute found before the
        // enclosing statement, do not count as body code. A function whose only anchors are of
        // these kinds stays empty.
        if (empty.get() &&
            !PhpPsiUtil.isOfType(anchor.getParent(), PhpElementTypes.PARAMETER_DEFAULT_VALUE) &&
            PhpPsiUtil.getParentByCondition(anchor, false, PhpAttribute.class::isInstance, Statement.INSTANCEOF) == null) {
          empty.set(false);
        }

        if (PhpSideEffectDetector.canContainSideEffect(anchor, global, false)) {
          canContainSideEffect.set(true);
          // The flag is set before returning false, so the result does not depend on whether the
          // walk continues afterwards.
          return false;
        }

        return true;
      }

      @Override
      public boolean processExitPointInstruction(PhpExitPointInstruction instruction) {
        // Exit points are accepted without a side-effect check.
        return true;
      }
    });

    // An empty body counts as possibly side-effecting, which keeps such functions out of the pure
    // index.
    return empty.get() || canContainSideEffect.get();
  }
}
