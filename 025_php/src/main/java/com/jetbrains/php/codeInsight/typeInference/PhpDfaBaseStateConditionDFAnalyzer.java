/*
 * Derives what a PHP condition tells about one variable's type once the condition is known to be
 * true or false. performDFA recognizes comparisons with null, false, true or scalars, instanceof,
 * isset, empty, is_null, is_object and other type-checker calls, and bare variables, and returns a
 * PhpVariableDfaState that pairs a variable name with a PhpDfaBasedTypeState. Any other shape goes
 * to the base PhpConditionDFAnalyzer. Parts of compound conditions are combined through and/or,
 * which both call merge: a precise merge builds a composite state, while a lossy merge yields
 * ambiguous states. The myGlobal flag admits extra comparison forms in global analysis.
 */
package com.jetbrains.php.codeInsight.typeInference;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.ObjectUtils;
import com.jetbrains.php.codeInsight.dataFlow.PhpConditionDFAnalyzer;
import com.jetbrains.php.codeInsight.dataFlow.type.PhpTypeConditionDFAnalyzer;
import com.jetbrains.php.codeInsight.typeInference.PhpDfaDelegateBasedTypeState.PhpInstanceofTypeState;
import com.jetbrains.php.codeInsight.typeInference.PhpDfaDelegateBasedTypeState.PhpNotNullByPrimitiveTypeChecker;
import com.jetbrains.php.codeInsight.typeInference.PhpDfaDelegateBasedTypeState.PhpPrimitiveTypeCheckByComparison;
import com.jetbrains.php.codeInsight.typeInference.PhpDfaDelegateBasedTypeState.PhpPrimitiveTypeCheckByStrictComparison;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.ClassConstantReference;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.ConstantReference;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.PhpEmpty;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpIsset;
import com.jetbrains.php.lang.psi.elements.PhpTypedElement;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import java.util.Collection;
import java.util.Objects;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.jetbrains.php.codeInsight.typeInference.PhpDfaBasedTypeState.ALWAYS_FALSE;
import static com.jetbrains.php.codeInsight.typeInference.PhpDfaBasedTypeState.NOT_FALSE;
import static com.jetbrains.php.codeInsight.typeInference.PhpDfaBasedTypeState.NOT_NULL;
import static com.jetbrains.php.codeInsight.typeInference.PhpDfaBasedTypeState.NULL;
import static com.jetbrains.php.codeInsight.typeInference.PhpDfaBasedTypeState.UNKNOWN;
import static com.jetbrains.php.codeInsight.typeInference.PhpDfaDelegateBasedTypeState.NOT_FALSE_NOT_NULL;
import static com.jetbrains.php.codeInsight.typeInference.PhpDfaDelegateBasedTypeState.NOT_PRIMITIVE;
import static com.jetbrains.php.lang.lexer.PhpTokenTypes.kwINSTANCEOF;
import static com.jetbrains.php.lang.lexer.PhpTokenTypes.opBIT_AND;
import static com.jetbrains.php.lang.lexer.PhpTokenTypes.opBIT_OR;
import static com.jetbrains.php.lang.lexer.PhpTokenTypes.opEQUAL;
import static com.jetbrains.php.lang.lexer.PhpTokenTypes.opIDENTICAL;
import static com.jetbrains.php.lang.lexer.PhpTokenTypes.opNOT_EQUAL;
import static com.jetbrains.php.lang.lexer.PhpTokenTypes.opNOT_IDENTICAL;

public class PhpDfaBaseStateConditionDFAnalyzer extends PhpConditionDFAnalyzer<PhpDfaBaseStateConditionDFAnalyzer.PhpVariableDfaState> {
  /**
   * Holds the variable name and its derived state in the base processor class; an empty name means
   * no variable was narrowed.
   */
  public static class PhpVariableDfaState extends PhpDfaBasedAnalyzerProcessor.PhpVariableDfaState<PhpDfaBasedTypeState> {
    /**
     * Has an empty name and UNKNOWN state; mergeInner treats UNKNOWN as neutral, so merging EMPTY
     * with a real state keeps that state, or turns it AMBIGUOUS when the merge is lossy.
     */
    static final PhpVariableDfaState EMPTY = new PhpVariableDfaState("", PhpDfaBasedTypeState.UNKNOWN);

    public PhpVariableDfaState(CharSequence variableName, PhpDfaBasedTypeState state) {
      super(variableName, state);
    }
  }

  /**
   * A true isset() proves the variable is non-null, recorded as a strict not-null state.
   */
  private static final PhpDfaBasedTypeState ISSET = new PhpStrictVariableDfaState(PhpDfaBasedTypeState.NOT_NULL);
  /**
   * coveredBy matches only this same instance, so no other state is considered to cover a failed
   * isset.
   */
  private static final PhpDfaBasedTypeState NOT_ISSET = new PhpDfaBasedTypeState("NOT_ISSET") {
    @Override
    public boolean coveredBy(Project project, @NotNull PhpDfaBasedTypeState state, boolean decompositionSupported) {
      return state == this;
    }
  };

  /**
   * Delegates to NOT_FALSE_NOT_NULL; it is combined with ALWAYS_BOOL when a variable is found
   * equal to true.
   */
  private static final PhpDfaBasedTypeState ALWAYS_TRUE = new PhpDfaDelegateBasedTypeState("ALWAYS_TRUE", NOT_FALSE_NOT_NULL);
  public static final PhpNotNullByPrimitiveTypeChecker ALWAYS_BOOL = new PhpNotNullByPrimitiveTypeChecker("is_bool");
  /**
   * Used when a bare variable tests false: the state stays ambiguous between NULL and
   * ALWAYS_FALSE.
   */
  public static final PhpAmbiguousCompositeTypeState PROBABLY_FALSE = new PhpAmbiguousCompositeTypeState(NULL, ALWAYS_FALSE);
  /**
   * When set, constant references count as compared values, and != / !== comparisons with scalars
   * can still yield states.
   */
  private final boolean myGlobal;

  public PhpDfaBaseStateConditionDFAnalyzer(boolean isGlobalDFA) {
    myGlobal = isGlobalDFA;
  }

  /**
   * Names are matched case-insensitively; four names are listed explicitly, and any other name is
   * accepted if the type analyzer maps it to a primitive type.
   */
  public static boolean isNotNullByPrimitiveTypeCheckers(@NotNull FunctionReference condition) {
    String name = condition.getName();
    return StringUtil.equalsIgnoreCase(name, "is_object") ||
           StringUtil.equalsIgnoreCase(name, "is_countable") ||
           StringUtil.equalsIgnoreCase(name, "is_iterable") ||
           StringUtil.equalsIgnoreCase(name, "is_array") ||
           PhpTypeConditionDFAnalyzer.getTypeFromPrimitiveTypeChecker(name) != null;
  }

  /**
   * Each branch either returns a state or falls through the else-if chain to the base analyzer at
   * the end, so a recognized shape with a non-variable operand still gets the base handling.
   */
  @Override
  @NotNull
  public PhpVariableDfaState performDFA(@Nullable PsiElement condition, boolean conditionResult) {
    if (condition instanceof BinaryExpression) {
      BinaryExpression binaryExpression = (BinaryExpression)condition;
      IElementType operationType = binaryExpression.getOperationType();
      if (operationType == opNOT_EQUAL || operationType == opNOT_IDENTICAL || operationType == opEQUAL || operationType == opIDENTICAL) {
        PsiElement right = binaryExpression.getRightOperand();
        PsiElement left = binaryExpression.getLeftOperand();
        // The left operand is tried as the variable first, as in $a !== null; null means this
        // order gave nothing.
        PhpVariableDfaState stateFromNullGuard = computeStateFromConditionalGuard(left, right, operationType, conditionResult);
        if (stateFromNullGuard != null) {
          return stateFromNullGuard;
        }
        // accept comparison in any direction
        PhpVariableDfaState flippedStateFromNullGuard = computeStateFromConditionalGuard(right, left, operationType, conditionResult);
        if (flippedStateFromNullGuard != null) {
          return flippedStateFromNullGuard;
        }
      }
      else if (operationType == kwINSTANCEOF && conditionResult) {
        // Only a true instanceof narrows here; a false one reaches the base analyzer.
        PsiElement left = binaryExpression.getLeftOperand();
        if (left instanceof Variable && needToProcessElement(left)) {
          ClassReference rightOperand = ObjectUtils.tryCast(binaryExpression.getRightOperand(), ClassReference.class);
          // The FQN is the class reference signature without its first two characters; a right
          // side that is not a ClassReference, such as a variable holding a class name, gives a
          // null FQN.
          String fqnToCheck = rightOperand != null? rightOperand.getSignature().substring(2) : null;
          return new PhpVariableDfaState(((Variable)left).getName(), new PhpInstanceofTypeState(fqnToCheck));
        }
      }
      else if (operationType == opBIT_AND || operationType == opBIT_OR) {
        // The base analyzer's state for the same condition is reused under the same variable name
        // and wrapped.
        PhpVariableDfaState state = super.performDFA(condition, conditionResult);
        return new PhpVariableDfaState(state.getVariableName(), new PhpBitLogicalOpsVariableDfaState(state.getState()));
      }
    }
    else if (condition instanceof PhpIsset) {
      // Each Variable argument becomes ISSET or NOT_ISSET and any other argument becomes EMPTY;
      // results fold through and(). isset($a) gives a state for $a, but isset($a, $b) merges two
      // different variables and so ends as EMPTY; no arguments also gives EMPTY.
      return StreamEx.of(((PhpIsset)condition).getVariables()).map(e -> createIssetDFAState(e, conditionResult))
                     .reduce((s, s1) -> and(s, s1, conditionResult)).orElseGet(PhpDfaBaseStateConditionDFAnalyzer.this::getEmpty);
    }
    else if (condition instanceof FunctionReference &&
             StringUtil.equalsIgnoreCase(((FunctionReference)condition).getName(), "is_null")) {
      PsiElement parameter = ((FunctionReference)condition).getParameter(0);
      if (parameter instanceof PhpTypedElement) {
        // The not-null flag is the negated outcome, so is_null($a) true gives NULL and false gives
        // NOT_NULL, then the state is wrapped as strict.
        PhpVariableDfaState nullabilityState = computeNullabilityState(parameter, !conditionResult);
        if (nullabilityState != null) {
          return updateStrict(nullabilityState, true);
        }
      }
    }
    else if (conditionResult && condition instanceof FunctionReference &&
             PhpLangUtil.equalsFunctionNames("is_object", ((FunctionReference)condition).getName())) {
      // This branch precedes the generic checker branch, so a true is_object gets NOT_PRIMITIVE
      // even though isNotNullByPrimitiveTypeCheckers also accepts it.
      PsiElement parameter = ((FunctionReference)condition).getParameter(0);
      // needToProcessElement returning true is what makes the Variable cast below valid.
      if (parameter != null && needToProcessElement(parameter)) {
        return new PhpVariableDfaState(((Variable)parameter).getName(), NOT_PRIMITIVE);
      }
    }
    else if (conditionResult && condition instanceof FunctionReference && isNotNullByPrimitiveTypeCheckers((FunctionReference)condition)) {
      PsiElement parameter = ((FunctionReference)condition).getParameter(0);
      if (parameter != null && needToProcessElement(parameter)) {
        // The checker is keyed by the function name as written in the call; is_array instead
        // reuses the shared IS_ARRAY_CHECK state.
        PhpDfaBasedTypeState nullabilityState = new PhpNotNullByPrimitiveTypeChecker(Objects.requireNonNull(((FunctionReference)condition).getName()));
        if (PhpLangUtil.equalsFunctionNames("is_array", ((FunctionReference)condition).getName())) {
          nullabilityState = PhpNotNullByPrimitiveTypeChecker.IS_ARRAY_CHECK;
        }
        return new PhpVariableDfaState(((Variable)parameter).getName(), nullabilityState);
      }
    }
    else if (condition instanceof PhpEmpty) {
      // Only a false empty() narrows: its first typed argument, if a Variable, becomes NOT_NULL;
      // otherwise the base analyzer handles it.
      if (!conditionResult) {
        PhpTypedElement elementToCheckType = StreamEx.of(((PhpEmpty)condition).getVariables())
          .select(PhpTypedElement.class)
          .findFirst().orElse(null);
        PhpVariableDfaState emptyState = computeNullabilityState(elementToCheckType, true);
        if (emptyState != null) {
          return emptyState;
        }
      }
    }
    else if (condition instanceof Variable && needToProcessElement(condition)) {
      // A truthy variable is neither false nor null; a falsy one gets the ambiguous null-or-false
      // state.
      return new PhpVariableDfaState(((Variable)condition).getName(), conditionResult ? NOT_FALSE_NOT_NULL : PROBABLY_FALSE);
    }
    return super.performDFA(condition, conditionResult);
  }

  @Nullable
  @Override
  protected PhpVariableDfaState performDFAFromBooleanComparison(PsiElement left, PsiElement right,
                                                                IElementType operationType,
                                                                boolean conditionResult) {
    // a negated strict comparison of a variable with true yields no state
    if (strictComparisonWithTrue(left, right, operationType, conditionResult)) {
      return null;
    }
    return super.performDFAFromBooleanComparison(left, right, operationType, conditionResult);
  }

  /**
   * True only when left is a Variable, the operator is === or !==, right is the literal true, and
   * the operator's membership in EQUALITY_TOKENS differs from conditionResult, which selects the
   * one outcome that is rejected.
   */
  public static boolean strictComparisonWithTrue(PsiElement left, PsiElement right, IElementType operationType, boolean conditionResult) {
    if (left instanceof Variable && (operationType == opNOT_IDENTICAL || operationType == opIDENTICAL) &&
        EQUALITY_TOKENS.contains(operationType) != conditionResult && PhpLangUtil.isTrue(right)) {
      return true;
    }
    return false;
  }

  private PhpVariableDfaState createIssetDFAState(PsiElement elementToCheckType, boolean conditionResult) {
    // Arguments that are not Variables, such as array elements or properties, produce EMPTY, which
    // mergeInner treats like UNKNOWN.
    if (elementToCheckType instanceof Variable && needToProcessElement(elementToCheckType)) {
      PhpDfaBasedTypeState nullabilityState = conditionResult ? ISSET : NOT_ISSET;
      return new PhpVariableDfaState(((Variable)elementToCheckType).getName(), nullabilityState);
    }
    return getEmpty();
  }

  /**
   * Reads left OP right with left as the variable. negatedCheck is true when the outcome shows the
   * variable differs from right: $a !== null true gives true == true, and $a === null false gives
   * false == false. Null means left is not a Variable or right is not a recognized value, so
   * performDFA can try the flipped order.
   */
  @SuppressWarnings("RedundantIfStatement")
  private PhpVariableDfaState computeStateFromConditionalGuard(PsiElement left, PsiElement right, IElementType operationType,
                                                               boolean conditionResult) {
    if (!needToProcessElement(left)) {
      return null;
    }
    boolean notEqualCheck = operationType == opNOT_EQUAL || operationType == opNOT_IDENTICAL;
    boolean negatedCheck = (notEqualCheck == conditionResult);
    boolean strict = operationType == opNOT_IDENTICAL || operationType == opIDENTICAL;

    if (PhpLangUtil.isNull(right)) {
      // A loose $a != null also rules out false, because false == null holds in PHP; a known-equal
      // outcome gives NULL, and a strict operator wraps the state.
      PhpDfaBasedTypeState nullabilityState = negatedCheck ? ((strict) ? NOT_NULL : NOT_FALSE_NOT_NULL) : NULL;
      return updateStrict(new PhpVariableDfaState(((Variable)left).getName(), nullabilityState), strict);
    }
    String name = ((Variable)left).getName();
    // Only unequal outcomes are handled here; a true $a === false continues to the scalar path,
    // where the false literal counts as a scalar.
    if (negatedCheck && PhpLangUtil.isFalse(right)) {
      final PhpDfaBasedTypeState state = strict ? NOT_FALSE : NOT_FALSE_NOT_NULL;
      return updateStrict(new PhpVariableDfaState(name, state), strict);
    }
    // Equal outcomes always continue; unequal ones continue only in global analysis and only for
    // != or !==, so a false $a === 5 yields nothing in either mode.
    if (!negatedCheck || (myGlobal && notEqualCheck)) {
      if (!negatedCheck && PhpLangUtil.isTrue(right)) {
        //$a === true returns $a !== null
        PhpDfaBasedTypeState state = new PhpDfaDelegateBasedTypeState(ALWAYS_TRUE.toString(), strict ? new PhpStrictVariableDfaState(ALWAYS_TRUE) : ALWAYS_TRUE, ALWAYS_BOOL);
        return new PhpVariableDfaState(name, state);
      }
      // The compared value is mapped to primitive checker type names; only a non-empty mapping
      // gives a state, and negatedCheck is passed on. The strict form also gets the type names,
      // the loose form only the compared element.
      Pair<PhpType, PsiElement> scalar = getTypeFromIdentityCheckOnScalar(right);
      Collection<String> primitiveTypeCheckerTypeFromName = PhpTypeConditionDFAnalyzer.getPrimitiveTypeCheckerTypeFromName(scalar.first);
      if (!primitiveTypeCheckerTypeFromName.isEmpty()) {
        final PhpDfaBasedTypeState state = strict ? new PhpPrimitiveTypeCheckByStrictComparison(primitiveTypeCheckerTypeFromName, scalar.second, negatedCheck)
                                                  : new PhpPrimitiveTypeCheckByComparison(scalar.second, negatedCheck);
        return new PhpVariableDfaState(name, state);
      }
    }
    return null;
  }

  /**
   * Returns the type of the element if it is a scalar, a boolean literal or (in global analysis) a constant reference,
   * otherwise an empty type.
   */
  private Pair<PhpType, PsiElement> getTypeFromIdentityCheckOnScalar(PsiElement element) {
    if (element instanceof PhpExpression &&
        (PhpPsiUtil.isOfType(element, PhpElementTypes.SCALARS) || PhpLangUtil.isTrue(element) || PhpLangUtil.isFalse(element) || (myGlobal && isStaticConstantReference(element)))) {
      return Pair.create(((PhpExpression)element).getGlobalType(), element);
    }
    return Pair.create(PhpType.EMPTY, null);
  }

  /**
   * Accepts a class constant whose qualifier is a ClassReference, such as Foo::BAR but not
   * $obj::BAR, or a plain constant reference.
   */
  protected static boolean isStaticConstantReference(PsiElement element) {
    return element instanceof ClassConstantReference && ((ClassConstantReference)element).getClassReference() instanceof ClassReference ||
           element instanceof ConstantReference;
  }

  /**
   * Matches an empty string literal, the false literal, and number literals whose source text is
   * exactly "0" or "0.0"; because the text is compared, "00" or "0.00" do not match.
   */
  protected static boolean nonStrictNullValue(@Nullable PsiElement element) {
    if (element instanceof StringLiteralExpression) {
      return ((StringLiteralExpression)element).getContents().isEmpty();
    }
    if (PhpPsiUtil.isOfType(element, PhpElementTypes.NUMBER)) {
      String text = element.getText();
      return text.equals("0") || text.equals("0.0");
    }
    if (PhpLangUtil.isFalse(element)) {
      return true;
    }
    return false;
  }

  private static PhpVariableDfaState updateStrict(PhpVariableDfaState state, boolean strict) {
    // Only the state is wrapped; the variable name is kept.
    return strict ? new PhpVariableDfaState(state.getVariableName(), new PhpStrictVariableDfaState(state.getState())) : state;
  }

  @Nullable
  private PhpVariableDfaState computeNullabilityState(PsiElement elementToCheck, boolean isNotNullCheck) {
    // A null element also returns null here, because the instanceof test fails.
    if (!needToProcessElement(elementToCheck)) {
      return null;
    }
    PhpDfaBasedTypeState nullabilityState = isNotNullCheck ? NOT_NULL : NULL;
    return new PhpVariableDfaState(((Variable)elementToCheck).getName(), nullabilityState);
  }

  protected boolean needToProcessElement(PsiElement elementToProcess) {
    // Every Variable cast in this class follows a true result from this method, so an override
    // must return true only for Variable instances.
    return elementToProcess instanceof Variable;
  }

  @SuppressWarnings("Duplicates")
  private static PhpVariableDfaState merge(@NotNull PhpVariableDfaState leftOperand, @NotNull PhpVariableDfaState rightOperand, boolean lossy) {
    // a lossy merge widens states that force null so that null stays possible
    if (lossy) {
      rightOperand = expandDfaStateType(rightOperand);
      leftOperand = expandDfaStateType(leftOperand);
    }

    // A null inner result, as when two different variables meet, and any result with an empty name
    // both become EMPTY.
    PhpVariableDfaState merge = mergeInner(leftOperand, rightOperand, lossy);

    return merge == null || StringUtil.isEmpty(merge.getVariableName()) ? PhpVariableDfaState.EMPTY : merge;
  }

  @NotNull
  private static PhpVariableDfaState expandDfaStateType(@NotNull PhpVariableDfaState state) {
    if (isForcingNullState(state)) {
      return new PhpVariableDfaState(state.getVariableName(), PhpExpandedNullDfaState.INSTANCE);
    }
    return state;
  }

  private static final class PhpExpandedNullDfaState extends PhpDfaBasedTypeState {
    /**
     * Applied to int, for example, it gives int|null, with mixed filtered out.
     */
    private static final PhpDfaBasedTypeState INSTANCE = new PhpExpandedNullDfaState();

    private PhpExpandedNullDfaState() {
      super("EXPANDED NULL");
    }

    @Override
    public PhpType applyType(PhpType type) {
      return PhpType.or(type, PhpType.NULL).filterMixed();
    }
  }

  private static boolean isForcingNullState(@NotNull PhpVariableDfaState state) {
    // A state forces null when applying it to the empty type yields exactly the null type.
    return state.getState().applyType(PhpType.EMPTY).equals(PhpType.NULL);
  }

  private static PhpVariableDfaState createState(PhpVariableDfaState merge, boolean lossy) {
    // A lossy merge with an UNKNOWN side cannot keep the known operand's state, so that variable
    // becomes AMBIGUOUS.
    return lossy ? new PhpVariableDfaState(merge.getVariableName(), PhpDfaBasedTypeState.AMBIGUOUS)
                 : merge;
  }

  private static PhpVariableDfaState mergeInner(@NotNull PhpVariableDfaState leftOperand,
                                                @NotNull PhpVariableDfaState rightOperand,
                                                boolean lossy) {
    // UNKNOWN sides are handled first, then equal operands are returned as they are; only operands
    // on the same variable, compared with equalsVariableNames, are combined, precisely or
    // ambiguously depending on lossy.
    if (leftOperand.getState() == UNKNOWN) {
      return createState(rightOperand, lossy);
    }
    if (rightOperand.getState() == UNKNOWN) {
      return createState(leftOperand, lossy);
    }
    if (rightOperand.equals(leftOperand)) {
      return rightOperand;
    }
    if (PhpLangUtil.equalsVariableNames(leftOperand.getVariableName(), rightOperand.getVariableName())) {
      PhpDfaBasedTypeState state = lossy
                                   ? new PhpAmbiguousCompositeTypeState(leftOperand.getState(), rightOperand.getState())
                                   : new PhpCompositeTypeState(leftOperand.getState(), rightOperand.getState());
      return new PhpVariableDfaState(leftOperand.getVariableName(), state);
    }
    return null;
  }

  @Override
  @NotNull
  public PhpVariableDfaState and(@NotNull PhpVariableDfaState leftOperand, @NotNull PhpVariableDfaState rightOperand,
                                 boolean conditionResult) {
    // If A && B is true, both parts held, so the merge is precise; if it is false, either part may
    // have failed, so the merge is lossy.
    return merge(leftOperand, rightOperand, !conditionResult);
  }

  @Override
  @NotNull
  public PhpVariableDfaState or(@NotNull PhpVariableDfaState leftOperand, @NotNull PhpVariableDfaState rightOperand,
                                boolean conditionResult) {
    // If A || B is true, either part may have held, so the merge is lossy; if it is false, both
    // failed and the merge is precise.
    return merge(leftOperand, rightOperand, conditionResult);
  }

  @Override
  protected PhpVariableDfaState getEmpty() {
    return PhpVariableDfaState.EMPTY;
  }
}
