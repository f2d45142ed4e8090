/*
 * Infers PHP variable types from condition expressions that are assumed to evaluate to a given
 * boolean result, for subclasses that turn an expression and a type into an analysis state of type
 * E. performDFA recognises instanceof, strict and loose comparisons (including get_class), && and
 * || chains, and calls to type-checking functions such as is_string, is_a, strict in_array or
 * method_exists. Each recognised form is passed as an operand plus a type to the abstract
 * tryEvaluate hooks, and anything not handled falls through to the parent analyzer. When a
 * type-checking function's contract fully describes the type, the instance flag
 * myCompleteTypeComputed is set so callers can read it through completeTypeComputed after the
 * analysis.
 */
package com.jetbrains.php.codeInsight.dataFlow.type;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.text.CaseInsensitiveStringHashingStrategy;
import com.jetbrains.php.codeInsight.dataFlow.PhpConditionDFAnalyzer;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.ClassConstantReference;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpTypedElement;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import gnu.trove.THashMap;

import java.util.Collection;
import java.util.Map;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.jetbrains.php.lang.lexer.PhpTokenTypes.kwINSTANCEOF;
import static com.jetbrains.php.lang.lexer.PhpTokenTypes.opEQUAL;
import static com.jetbrains.php.lang.lexer.PhpTokenTypes.opIDENTICAL;
import static com.jetbrains.php.lang.lexer.PhpTokenTypes.opNOT_EQUAL;
import static com.jetbrains.php.lang.lexer.PhpTokenTypes.opNOT_IDENTICAL;
import static com.jetbrains.php.lang.lexer.PhpTokenTypes.tsAND_OPS;
import static com.jetbrains.php.lang.lexer.PhpTokenTypes.tsOR_OPS;

public abstract class PhpTypeConditionDFAnalyzer<E> extends PhpConditionDFAnalyzer<E> {

  /**
   * Maps primitive type-checking function names to the type their true result proves; lookups
   * ignore case, so IS_STRING finds the is_string entry.
   */
  private final static Map<String, PhpTypeContract> myPrimitiveTypeCheckerFunctions = new THashMap<>(CaseInsensitiveStringHashingStrategy.INSTANCE);
  /**
   * Contract for functions whose first argument (index 0) is known to be a string when they return
   * true; it never marks the type as complete.
   */
  private final static PhpTypeContract FIRST_PARAMETER_STRING_CONTRACT = new PhpTypeContract(PhpType.STRING, 0, false);
  /**
   * Same as the first-parameter contract but for the argument at index 1, as in
   * method_exists($obj, 'name').
   */
  private final static PhpTypeContract SECOND_PARAMETER_STRING_CONTRACT = new PhpTypeContract(PhpType.STRING, 1, false);
  /**
   * Uses the one-argument constructor, so it targets parameter 0 and its completeness follows from
   * whether NUMERIC without null is a non-extendable primitive.
   */
  public final static PhpTypeContract NUMERIC_TYPE_CONTRACT = new PhpTypeContract(PhpType.NUMERIC);

  static {
    myPrimitiveTypeCheckerFunctions.put("is_bool", new PhpTypeContract(PhpType.BOOLEAN));
    myPrimitiveTypeCheckerFunctions.put("is_callable", new PhpTypeContract(PhpType.CALLABLE));
    myPrimitiveTypeCheckerFunctions.put("is_double", new PhpTypeContract(PhpType.FLOAT));
    myPrimitiveTypeCheckerFunctions.put("is_float", new PhpTypeContract(PhpType.FLOAT));
    myPrimitiveTypeCheckerFunctions.put("is_int", new PhpTypeContract(PhpType.INT));
    myPrimitiveTypeCheckerFunctions.put("is_integer", new PhpTypeContract(PhpType.INT));
    myPrimitiveTypeCheckerFunctions.put("is_long", new PhpTypeContract(PhpType.INT));
    myPrimitiveTypeCheckerFunctions.put("is_numeric", new PhpTypeContract(PhpType.INT));
    myPrimitiveTypeCheckerFunctions.put("is_real", new PhpTypeContract(PhpType.FLOAT));
    myPrimitiveTypeCheckerFunctions.put("is_resource", new PhpTypeContract(PhpType.RESOURCE));
    myPrimitiveTypeCheckerFunctions.put("is_scalar", new PhpTypeContract(PhpType.SCALAR));
    myPrimitiveTypeCheckerFunctions.put("is_string", new PhpTypeContract(PhpType.STRING));
  }

  /**
   * Within this class it is written by performDFA from an applied contract and by
   * updateComputedTypeIfPrimitive, which can only set it to true.
   */
  protected boolean myCompleteTypeComputed;

  public boolean completeTypeComputed() {
    return myCompleteTypeComputed;
  }

  /**
   * Mutates and returns the passed type rather than a copy; a null or untyped element leaves it
   * unchanged, and filterPrimitives drops primitive parts of the element's type before merging.
   */
  @NotNull
  protected static PhpType add(PhpType type, @Nullable PsiElement element, boolean filterPrimitives) {
    if (element instanceof PhpTypedElement) {
      final PhpType typedType = ((PhpTypedElement)element).getType();
      type.add(filterPrimitives ? typedType.filterPrimitives() : typedType);
    }
    return type;
  }

  /**
   * Each branch returns only when its helper produced a non-null state; otherwise control drops to
   * the parent's performDFA, so unrecognised or unresolvable conditions still get the default
   * treatment.
   */
  @NotNull
  @Override
  public E performDFA(@Nullable PsiElement expr, boolean result) {
    if (expr instanceof BinaryExpression) {
      BinaryExpression binExpr = (BinaryExpression)expr;
      IElementType operation = binExpr.getOperationType();

      // instanceof contributes only when result is true, and primitives are filtered from the
      // class side's type.
      if (operation == kwINSTANCEOF) {
        E mayByRes = inferTypeFromIdentityCheck(binExpr, result);
        if (mayByRes != null) {
          return mayByRes;
        }
      }
      else if (tsAND_OPS.contains(operation)) {
        // Both sides are evaluated under the same assumed result, and the parent's and/or combine
        // the two states.
        E leftState = performDFA(binExpr.getLeftOperand(), result);
        E rightState = performDFA(binExpr.getRightOperand(), result);
        return and(leftState, rightState, result);
      }
      else if (tsOR_OPS.contains(operation)) {
        E leftState = performDFA(binExpr.getLeftOperand(), result);
        E rightState = performDFA(binExpr.getRightOperand(), result);
        return or(leftState, rightState, result);
      }
      else if (operation == opNOT_EQUAL || operation == opNOT_IDENTICAL || operation == opEQUAL || operation == opIDENTICAL) {
        PsiElement rightOperand = binExpr.getRightOperand();
        PsiElement leftOperand = binExpr.getLeftOperand();
        E mayByRes = evalIdentityCheck(result, operation, leftOperand, rightOperand);
        if (mayByRes != null) return mayByRes;
        mayByRes = evalIdentityCheck(result, operation, rightOperand, leftOperand);
        if (mayByRes != null) return mayByRes;
      }
    }
    else if (expr instanceof MethodReference) {
      // method calls are never treated as type checker functions
    }
    else if (expr instanceof FunctionReference) {
      FunctionReference funcReference = (FunctionReference)expr;

      // Only a true result proves anything here: from is_string($x) being false nothing is
      // inferred, and the call falls through to the parent.
      if (result) {
        PhpTypeContract type = getTypeFromTypeCheckerFunction(funcReference);
        if (type != null) {
          // The contract's index picks the checked argument, for example 1 for property_exists($o,
          // 'p'); a call with too few arguments yields no parameter and falls through.
          PsiElement parameter = funcReference.getParameter(type.myParameterIndex);
          if (parameter != null) {
            E intermediate = tryEvaluate(parameter, type.myType);
            if (intermediate != null) {
              // Overwrites rather than accumulates, so the flag reflects the contract of the most
              // recent successful type-checker call.
              myCompleteTypeComputed = type.myTotalTypeComputed;
              return intermediate;
            }
          }
        }
      }
    }
    return super.performDFA(expr, result);
  }

  @Nullable
  private E evalIdentityCheck(boolean result, IElementType operation, PsiElement leftOperand, PsiElement rightOperand) {
    boolean isEqual = (operation == opIDENTICAL || operation == opEQUAL);

    if (isEqual == result) {
      E mayByRes = getEvalFromGetClass(leftOperand, rightOperand);
      if (mayByRes != null) return mayByRes;
    }

    boolean isIdentical = (operation == opIDENTICAL);

    if (isIdentical || operation == opNOT_IDENTICAL) {
      // Only strict === and !== infer a type from the other operand; loose == and != stop after
      // the get_class check and return null.
      E mayByRes = inferTypeFromIdentityCheck(leftOperand, rightOperand, isIdentical == result, false);
      if (mayByRes != null) return mayByRes;
    }
    return null;
  }

  @Nullable
  private E getEvalFromGetClass(PsiElement leftOperand, PsiElement rightOperand) {
    if (leftOperand instanceof FunctionReference && PhpLangUtil.equalsFunctionNames(((FunctionReference)leftOperand).getName(), "get_class")) {
      String fqn = PhpTypeConditionDFAnalyzer.inferClassName(rightOperand);
      if (fqn != null) {
        E mayBeState = tryEvaluate(((FunctionReference)leftOperand).getParameter(0), new PhpType().add(fqn));
        if (mayBeState != null) return mayBeState;
      }
    }
    return null;
  }

  @Nullable
  private E inferTypeFromIdentityCheck(BinaryExpression binExpr, boolean result) {
    return inferTypeFromIdentityCheck(binExpr.getLeftOperand(), binExpr.getRightOperand(), result, true);
  }

  @Nullable
  private E inferTypeFromIdentityCheck(PsiElement leftOperand, PsiElement rightOperand, boolean result, boolean filterPrimitives) {
    if (result && (rightOperand instanceof PhpTypedElement)) {
      if (PhpLangUtil.isNull(rightOperand)) {
        return null;
      }
      E mayBeState = tryEvaluate(leftOperand, rightOperand, filterPrimitives);
      if (mayBeState != null) return mayBeState;
    }
    return null;
  }

  /**
   * For int|null, filterNull leaves int, and the flag is set when that remaining type is a
   * non-extendable primitive; it is never cleared here.
   */
  protected void updateComputedTypeIfPrimitive(PhpType phpType) {
    final PhpType notNull = phpType.filterNull();
    if (notNull.isNotExtendablePrimitiveType()) {
      this.myCompleteTypeComputed = true;
    }
  }

  @Nullable
  public abstract E tryEvaluate(@Nullable PsiElement leftOperand, @NotNull PsiElement rightOperand, boolean filterPrimitives);

  @Nullable
  public abstract E tryEvaluate(@Nullable PsiElement expression, @NotNull PhpType type);

  @Nullable
  private PhpTypeContract getTypeFromTypeCheckerFunction(@NotNull FunctionReference functionReference) {
    final String functionName = functionReference.getName();
    if (StringUtil.isEmpty(functionName)) {
      return null;
    }
    if (functionName.equalsIgnoreCase("is_subclass_of")
        || functionName.equalsIgnoreCase("is_a")) {

      final PsiElement argument = functionReference.getParameter(1);
      final String classFQN = inferClassName(argument);

      if (classFQN != null) {
        return new PhpTypeContract(new PhpType().add(classFQN));
      }
    }

    if (isStrictInArrayCall(functionReference)) {
      // For in_array($x, $arr, true) the needle is typed with the element type of the haystack's
      // type, using the default parameter index 0.
      PsiElement arrayParameter = functionReference.getParameter(1);
      if (arrayParameter instanceof PhpTypedElement) {
        return new PhpTypeContract(((PhpTypedElement)arrayParameter).getType().elementType());
      }
    }

    PhpTypeContract typeContract = getTypeFromContractBasedTypeCheckers(functionReference);
    if (typeContract != null) {
      return typeContract;
    }

    return getTypeFromPrimitiveTypeCheckers(functionName);
  }

  @Nullable
  protected PhpTypeContract getTypeFromPrimitiveTypeCheckers(String functionName) {
    return getTypeFromPrimitiveTypeChecker(functionName);
  }

  /**
   * Pairs a proven type with the index of the argument it applies to and whether that type fully
   * describes the argument.
   */
  public final static class PhpTypeContract {
    @NotNull
    private final PhpType myType;
    private final int myParameterIndex;
    private final boolean myTotalTypeComputed;

    private PhpTypeContract(@NotNull final PhpType type, final int parameterIndex, final boolean totalTypeComputed) {
      myType = type;
      this.myParameterIndex = parameterIndex;
      this.myTotalTypeComputed = totalTypeComputed;
    }

    /**
     * Targets argument 0 and marks the type complete only if, after removing null, it is a
     * non-extendable primitive.
     */
    PhpTypeContract(@NotNull final PhpType type) {
      this(type, 0, type.filterNull().isNotExtendablePrimitiveType());
    }
  }

  @Nullable
  public static PhpTypeContract getTypeFromPrimitiveTypeChecker(String functionName) {
    final PhpTypeContract contract = myPrimitiveTypeCheckerFunctions.get(functionName);

    // is_numeric is stored as int only so reverse lookup by type stays narrow; here it widens to
    // int|float|string because a float or a numeric string also passes.
    if (PhpLangUtil.equalsFunctionNames(functionName, "is_numeric")) {
      return new PhpTypeContract(PhpType.or(PhpType.or(contract.myType, PhpType.FLOAT), PhpType.STRING));
    }

    return contract;
  }

  @NotNull
  public static Collection<String> getPrimitiveTypeCheckerTypeFromName(@NotNull PhpType phpType) {
    return myPrimitiveTypeCheckerFunctions.entrySet().stream()
      .filter(e -> PhpType.intersects(e.getValue().myType, phpType) || e.getValue().myType.isBoolean() && phpType.isBoolean())
      .map(e -> e.getKey())
      .collect(Collectors.toSet());
  }

  /**
   * These functions take a name as a string, so a true result proves only that the named argument
   * is a string.
   */
  private static PhpTypeContract getTypeFromContractBasedTypeCheckers(FunctionReference functionReference) {
    final String functionName = functionReference.getName();
    if (PhpLangUtil.equalsFunctionNames(functionName, "function_exists") ||
        PhpLangUtil.equalsFunctionNames(functionName, "class_exists") ||
        PhpLangUtil.equalsFunctionNames(functionName, "interface_exists") ||
        PhpLangUtil.equalsFunctionNames(functionName, "defined")) {
      return FIRST_PARAMETER_STRING_CONTRACT;
    }
    if (PhpLangUtil.equalsFunctionNames(functionName, "method_exists") || PhpLangUtil.equalsFunctionNames(functionName, "property_exists")) {
      return SECOND_PARAMETER_STRING_CONTRACT;
    }
    return null;
  }

  /**
   * The name is matched with StringUtil.equals, which is case-sensitive, and the call counts as
   * strict only when its third argument is recognised by PhpLangUtil.isTrue; a missing third
   * argument gives false.
   */
  private static boolean isStrictInArrayCall(@NotNull FunctionReference functionReference) {
    if (StringUtil.equals(functionReference.getName(), "in_array")) {
      return PhpLangUtil.isTrue(functionReference.getParameter(2));
    }
    return false;
  }

  @Nullable
  public static String inferClassName(PsiElement argument) {
    String fqn = null;
    if (argument instanceof StringLiteralExpression) {
      fqn = getClassFqnFromContent((StringLiteralExpression)argument);
    }
    else if (argument instanceof ClassConstantReference) {
      PhpExpression classReference = ((ClassConstantReference)argument).getClassReference();
      if (classReference instanceof ClassReference) {
        final String referenceName = ((ClassConstantReference)argument).getName();
        if (referenceName != null && referenceName.equals("class")) {
          fqn = ((ClassReference)classReference).getFQN();
        }
      }
    }
    return fqn;
  }

  @NotNull
  public static String getClassFqnFromContent(@NotNull StringLiteralExpression string) {
    // Single-quoted PHP strings only collapse doubled backslashes; double-quoted contents have their
    // escape sequences unescaped before becoming a FQN.
    final String contentForFQN = string.isSingleQuote() ? string.getContents().replace("\\\\", "\\") : StringUtil.unescapeBackSlashes(string.getContents());
    return PhpLangUtil.toFQN(contentForFQN);
  }
}
