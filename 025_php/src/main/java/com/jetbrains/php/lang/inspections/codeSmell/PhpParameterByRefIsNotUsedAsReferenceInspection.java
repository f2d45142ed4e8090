/*
 * Flags the `&` on by-reference function and method parameters, and on foreach values bound by
 * reference, when the body never uses that variable in a way that needs a reference. Candidates go
 * into a mutable map keyed by variable name. One shared control-flow processor removes a name when
 * it sees a write, a reference read or write, or a qualifying call or return; array-element
 * accesses and unsets also count. Names still in the map are reported with a quick fix that
 * deletes the ampersand. For methods, names that are by-ref in super or overriding methods are
 * removed before the flow check runs.
 */
package com.jetbrains.php.lang.inspections.codeSmell;

import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpClassHierarchyUtils;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessVariableInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpArrayAccessInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpAccessInstructionImpl;
import com.jetbrains.php.codeInsight.typeInference.PhpVariableInferredTypeAnalyzerProcessor;
import com.jetbrains.php.lang.annotator.PhpDeleteElementQuickFix;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocMethod;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.inspections.PhpUnusedParameterInspection;
import com.jetbrains.php.lang.inspections.type.PhpExpressionAlwaysNullInspection;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ArrayAccessExpression;
import com.jetbrains.php.lang.psi.elements.ForeachStatement;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReturn;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import gnu.trove.TIntObjectHashMap;

import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpParameterByRefIsNotUsedAsReferenceInspection extends PhpInspection {
  @Override
  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpFunction(Function function) {
        // Plain functions skip the hierarchy step; parameters already reported by the
        // unused-parameter inspection are excluded inside getParametersByRefNames.
        doCheck(function, holder, getParametersByRefNames(function));
      }

      @Override
      public void visitPhpMethod(Method method) {
        // Methods declared through PhpDoc are not checked.
        if (method instanceof PhpDocMethod) return;
        Map<CharSequence, PsiElement> parametersByRefNames = getParametersByRefNames(method);
        // Hierarchy pruning must run before doCheck, so a parameter kept by-ref only to match a
        // parent or child signature is not reported.
        removeParametersByRefInHierarchy(method, parametersByRefNames);
        doCheck(method, holder, parametersByRefNames);
      }

      @Override
      public void visitPhpForeach(ForeachStatement foreach) {
        Variable value = foreach.getValue();
        // Only `foreach (... as &$v)` is considered; a value bound by plain assignment has nothing
        // to report.
        if (value == null || !PhpCodeInsightUtil.getAccess(value).isWriteRef()) return;
        if (isForeachValuePassByRefIsNotUsed (foreach, value)) {
          // In the foreach the `&` is a preceding sibling of the value variable, not its child, so
          // it is found by scanning backwards.
          PsiElement bitAnd = PhpPsiUtil.getPrevSiblingByCondition(value, e -> PhpPsiUtil.isOfType(e,  PhpTokenTypes.opBIT_AND));
          if (bitAnd != null) {
            registerProblem(holder, bitAnd);
          }
        }
      }
    };
  }

  private static boolean isForeachValuePassByRefIsNotUsed(@NotNull ForeachStatement foreach, Variable value) {
    // The walk starts from the control-flow instruction that assigns the value variable on each
    // iteration.
    PhpAccessVariableInstruction instruction = PhpControlFlowUtil.getAccessInstruction(value, PhpAccessVariableInstruction.class);
    if (instruction == null) {
      return false;
    }

    // Wrapped in a HashMap because the processor removes entries and singletonMap is immutable.
    Map<CharSequence, PsiElement> foreachValueMap = new HashMap<>(Collections.singletonMap(value.getName(), value));

    processSuccessorsIgnoringInitialBackEdge(instruction, createProcessorToRemoveUsedRefDeclarations(foreachValueMap));

    if (foreachValueMap.isEmpty()) {
      // Passed by ref and then somehow used inside.
      return false;
    }

    // A by-ref value over a plain variable array is reported only if that array variable is itself
    // not written or ref-accessed inside the loop; any other iterated expression is reported
    // directly.
    PsiElement array = foreach.getArray();
    if (array instanceof Variable) {
      return checkArrayChangesInsideForeach(foreach, instruction, array);
    }
    else {
      return true;
    }
  }

  private static boolean checkArrayChangesInsideForeach(@NotNull ForeachStatement foreach,
                                                       PhpAccessVariableInstruction instruction,
                                                       PsiElement array) {
    Map<CharSequence, PsiElement> foreachArrayMap = new HashMap<>(Collections.singletonMap(((Variable)array).getName(), array));
    PhpInstructionProcessor processor = createProcessorToRemoveUsedRefDeclarations(foreachArrayMap);
    // Returning false on the first instruction anchored outside the foreach stops the walk, so
    // only accesses inside the loop can clear the array name.
    processSuccessorsIgnoringInitialBackEdge(instruction, new PhpInstructionProcessor() {
      @Override
      public boolean processInstruction(PhpInstruction instruction) {
        PsiElement anchor = instruction.getAnchor();
        if (anchor != null && !PsiTreeUtil.isAncestor(foreach, anchor, false)) {
          return false;
        }
        return instruction.process(processor);
      }
    });
    // A non-empty map means no ref-relevant access to the array was found inside the loop.
    return !foreachArrayMap.isEmpty();
  }

  private static void processSuccessorsIgnoringInitialBackEdge(PhpAccessVariableInstruction instruction, PhpInstructionProcessor declarations) {
    // Ignore a case of passed by-ref variable is modified on next iteration of surrounding loop.
    BitSet visitedSetWithoutInitialEdge = new BitSet();
    // The start instruction's number is pre-set in the visited set given to processSuccessors, so
    // a back edge that returns to it goes no further.
    visitedSetWithoutInitialEdge.set(instruction.num());
    PhpControlFlowUtil.processSuccessors(instruction, false, declarations, visitedSetWithoutInitialEdge);
  }

  private static void removeParametersByRefInHierarchy(Method method, Map<CharSequence, PsiElement> parametersByRefNames) {
    // Don't report when parameter is pass-by-ref in base class or in inheritors.
    if (parametersByRefNames.isEmpty()) {
      return;
    }
    // Returning false stops the hierarchy walk once every name has been removed.
    PhpClassHierarchyUtils.processSuperMethods(method, (member, subClass, baseClass) -> {
      for (CharSequence parameterName : getParametersByRefNames((Method)member).keySet()) {
        parametersByRefNames.remove(parameterName);
      }
      return !parametersByRefNames.isEmpty();
    });
    if (parametersByRefNames.isEmpty()) {
      return;
    }
    // Overriding methods are visited only if some names survived the super-method pass.
    PhpClassHierarchyUtils.processOverridingMethods(method, (member, subClass, baseClass) -> {
      for (CharSequence parameterName : getParametersByRefNames((Method)member).keySet()) {
        parametersByRefNames.remove(parameterName);
      }
      return !parametersByRefNames.isEmpty();
    });
  }

  private static void doCheck(Function function, @NotNull ProblemsHolder holder, Map<CharSequence, PsiElement> parametersByRefWithNames) {
    if (parametersByRefWithNames.isEmpty()) return;

    for (PsiElement parameter : getUnusedAsRefParameters(function, parametersByRefWithNames)) {
      // For parameters the `&` token is a direct child of the Parameter element; if none is found,
      // nothing is reported.
      PsiElement bitAnd = PhpPsiUtil.getChildOfType(parameter, PhpTokenTypes.opBIT_AND);
      if (bitAnd != null) {
        registerProblem(holder, bitAnd);
      }
    }
  }

  private static void registerProblem(@NotNull ProblemsHolder holder, PsiElement bitAnd) {
    // LIKE_UNUSED_SYMBOL greys the ampersand, and the quick fix deletes just that token, leaving
    // the parameter in place.
    holder.registerProblem(bitAnd, PhpBundle.message("pass.by.ref.is.not.effectively.used.inside.body"),
                           ProblemHighlightType.LIKE_UNUSED_SYMBOL,
                           new PhpDeleteElementQuickFix(bitAnd, PhpBundle.message("remove.pass.by.ref")));
  }

  @NotNull
  public static Collection<PsiElement> getUnusedAsRefParameters(Function function, Map<CharSequence, PsiElement> parametersByRefWithNames) {
    // Working on a copy leaves the caller's map intact; the whole function's flow is processed,
    // and the walk ends early once the copy empties.
    Map<CharSequence, PsiElement> copy = new HashMap<>(parametersByRefWithNames);
    PhpControlFlowUtil.processFlow(function.getControlFlow(), createProcessorToRemoveUsedRefDeclarations(copy));
    return copy.values();
  }

  @NotNull
  private static PhpInstructionProcessor createProcessorToRemoveUsedRefDeclarations(Map<CharSequence, PsiElement> declarationsByRefWithNames) {
    // The declaration elements are captured before any removal, so the foreach check below still
    // compares against every original declaration after names are dropped.
    Collection<PsiElement> writeRefDeclarations = new HashSet<>(declarationsByRefWithNames.values());

    return new PhpInstructionProcessor() {
      @Override
      public boolean processAccessVariableInstruction(PhpAccessVariableInstruction instruction) {

        CharSequence name = instruction.getVariableName();
        PhpAccessInstruction.Access access = instruction.getAccess();
        if (declarationsByRefWithNames.containsKey(name) && mayBeRefAccess(instruction)) {
          declarationsByRefWithNames.remove(name);
        }
        else if (access.isWriteRef()) {
          PhpPsiElement anchor = instruction.getAnchor();
          // The anchor is assumed non-null for write-ref accesses; being the foreach value is
          // checked by identity, not by name.
          ForeachStatement foreachStatement = ObjectUtils.tryCast(anchor.getParent(), ForeachStatement.class);
          if (foreachStatement != null && foreachStatement.getValue() == anchor) {
            Variable iteratedArray = getBaseIteratedArray(foreachStatement);
            if (iteratedArray != null && ContainerUtil.intersects(iteratedArray.resolveLocal(), writeRefDeclarations)) {
              declarationsByRefWithNames.remove(iteratedArray.getName());
            }
          }
        }
        // Returning false halts flow processing as soon as every candidate has been shown to be
        // used.
        return !declarationsByRefWithNames.isEmpty();
      }

      @Override
      public boolean processArrayAccessInstruction(PhpArrayAccessInstruction instruction) {
        // Element access is keyed by its base variable, so `$a['k'] = 1` or `unset($a['k'])` both
        // remove "a".
        CharSequence name = PhpVariableInferredTypeAnalyzerProcessor.getBaseVariableName(instruction);
        PhpAccessInstruction.Access access = instruction.getAccess();
        if (declarationsByRefWithNames.containsKey(name) && (mayBeRefAccess(instruction) || access.isUnset())) {
          declarationsByRefWithNames.remove(name);
        }
        return !declarationsByRefWithNames.isEmpty();
      }
    };
  }

  @Nullable
  private static Variable getBaseIteratedArray(ForeachStatement foreachStatement) {
    PsiElement array = foreachStatement.getArray();
    // Nested element accesses are unwrapped to their root. For example, `$a[0][1]` goes to `$a[0]`
    // and then to `$a`; if the root is not a Variable, the result is null.
    while (array instanceof ArrayAccessExpression) {
      array = ((ArrayAccessExpression)array).getValue();
    }

    return ObjectUtils.tryCast(array, Variable.class);
  }

  private static boolean parameterOfUnresolvedCall(PhpAccessInstruction instruction) {
    // Only read accesses are considered; a read passed to a call that cannot be resolved might
    // still bind by reference, so it is treated as a possible ref use.
    if (((PhpAccessInstructionImpl)instruction).isReadOrReadRefAccessLocalAware()) {
      FunctionReference functionReference = PhpPsiUtil.getParentByCondition(instruction.getAnchor(), FunctionReference.INSTANCEOF);
      // A null name covers calls without a static name; zero resolve results means the callee and
      // its parameter modes are unknown.
      return functionReference != null
             && (functionReference.getName() == null || functionReference.multiResolve(false).length == 0);
    }
    return false;
  }

  private static Map<CharSequence, PsiElement> getParametersByRefNames(Function function) {
    // Without any by-ref parameter the unused-parameter analysis is skipped.
    if (!function.hasRefParams()) return Collections.emptyMap();
    // Keys of this map are parameter indices of parameters already judged unused; they are
    // excluded so the same parameter is not reported twice.
    TIntObjectHashMap<PhpUnusedParameterInspection.ParameterNotUsedReason> unusedParameters =
      PhpUnusedParameterInspection.getUnusedParameters(function.getParameters(), function, false);
    Parameter[] parameters = function.getParameters();
    return getParametersByRefNames(parameters, unusedParameters.keys());
  }

  @NotNull
  public static Map<CharSequence, PsiElement> getParametersByRefNames(Parameter[] parameters, int[] keys) {
    // Indices listed in keys are skipped, then only by-ref parameters are kept; with duplicate
    // names the merge function keeps the first parameter.
    return IntStream
      .range(0, parameters.length)
      .filter(i -> ArrayUtil.indexOf(keys, i) < 0)
      .mapToObj(i -> parameters[i])
      .filter(parameter -> parameter.isPassByRef())
      .collect(Collectors.toMap(Parameter::getName, java.util.function.Function.identity(), (e, e2) -> e));
  }

  private static boolean mayBeRefAccess(@NotNull PhpAccessInstruction instruction) {
    PhpAccessInstruction.Access access = instruction.getAccess();
    // Any of these five conditions keeps the variable; plain reads passed to resolved functions do
    // not.
    return access.isWriteRef() || access.isReadRef() || access.isWrite() ||
           parameterOfUnresolvedCall(instruction) || isReturnFromRetByRefFunction(instruction);
  }

  private static boolean isReturnFromRetByRefFunction(@NotNull PhpAccessInstruction instruction) {
    PhpReturn phpReturn = PhpPsiUtil.getParentByCondition(instruction.getAnchor(), PhpReturn.INSTANCEOF);
    // The variable must be the entire return argument, ignoring parentheses, inside a function
    // that returns by reference; `return $a + 1` does not qualify.
    return phpReturn != null
           && PhpPsiUtil.unparenthesize(phpReturn.getArgument()) == instruction.getAnchor()
           && PhpExpressionAlwaysNullInspection.insideReturnByReferenceFunction(phpReturn);
  }
}
