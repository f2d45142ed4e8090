/*
 * Models data-flow type narrowings that are built from other narrowings. applyType passes the type
 * through each delegate in order and then through the applyTypeAfterDelegates hook, while
 * coveredBy and excludedBy succeed if the base check or any delegate succeeds. The nested classes
 * cover four kinds of check: a call to a primitive type checker such as is_array, a comparison
 * against an operand, a strict comparison that bundles checker, comparison and NOT_FALSE_NOT_NULL
 * delegates, and instanceof. The shared NOT_PRIMITIVE and NOT_FALSE_NOT_NULL instances are reused
 * as delegates by the other states.
 */
package com.jetbrains.php.codeInsight.typeInference;

import com.intellij.codeInsight.PsiEquivalenceUtil;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.resolve.types.PhpExcludeTypeTP;
import com.jetbrains.php.lang.psi.resolve.types.PhpOptionalCompletionTP;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.util.PhpStringUtil;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpDfaDelegateBasedTypeState extends PhpDfaBasedTypeState {
  /**
   * Applies NOT_NULL first, then drops scalar primitives from whatever NOT_NULL left.
   */
  public static final PhpDfaBasedTypeState NOT_PRIMITIVE = new PhpDfaDelegateBasedTypeState("NOT_PRIMITIVE", NOT_NULL) {
    @Override
    public PhpType applyTypeAfterDelegates(PhpType type) {
      return type.filterScalarPrimitives();
    }
  };
  /**
   * Applies NOT_FALSE and then NOT_NULL to the same type, so a value that passed `!== false` is
   * also treated as not null.
   */
  public static final PhpDfaBasedTypeState NOT_FALSE_NOT_NULL = new PhpDfaDelegateBasedTypeState("NOT_FALSE_NOT_NULL",
                                                                                                 NOT_FALSE, NOT_NULL);

  static {
    //particular scenario when it true that argument is not false and not null comes:
    // !(argument === false)
    registerPair(NULL, NOT_FALSE_NOT_NULL);
  }

  /**
   * The delegates in the order they are applied; the varargs array passed to the constructor is
   * stored as given.
   */
  protected final PhpDfaBasedTypeState[] myDelegates;

  public PhpDfaDelegateBasedTypeState(@NotNull String name, PhpDfaBasedTypeState... delegates) {
    super(name);
    myDelegates = delegates;
  }

  @Override
  public PhpType applyType(PhpType type) {
    // Each delegate receives the previous delegate's output, so the result depends on this order.
    for (PhpDfaBasedTypeState delegate : myDelegates) {
      type = delegate.applyType(type);
    }
    return applyTypeAfterDelegates(type);
  }

  @Override
  public boolean coveredBy(final Project project, @NotNull PhpDfaBasedTypeState state, boolean global) {
    // A composite state counts as covered when any one of its parts is covered, not only when all
    // of them are.
    return super.coveredBy(project, state, global) || Arrays.stream(myDelegates).anyMatch(t -> t.coveredBy(project, state, global));
  }

  @Override
  public boolean excludedBy(Project project, @NotNull PhpDfaBasedTypeState state, boolean global) {
    return super.excludedBy(project, state, global) || Arrays.stream(myDelegates).anyMatch(t -> t.excludedBy(project, state, global));
  }

  /**
   * Identity by default; subclasses override it to add narrowing after every delegate has run.
   */
  protected PhpType applyTypeAfterDelegates(PhpType type) {
    return type;
  }

  /**
   * State for a call to a named primitive type checker function; its only delegate is NOT_NULL,
   * because a value that passes the check cannot be null.
   */
  public static class PhpNotNullByPrimitiveTypeChecker extends PhpDfaDelegateBasedTypeState {
    public static final PhpDfaBasedTypeState IS_ARRAY_CHECK = new PhpDfaDelegateBasedTypeState.PhpNotNullByPrimitiveTypeChecker("is_array") {
      @Override
      public PhpType applyType(PhpType type) {
        // Keeps plural types, unresolved types, mixed, array and extendable primitives. If the
        // type is fully resolved, not mixed and already has a plural part, only those are kept,
        // e.g. int|string[] becomes string[]. Otherwise array is added, e.g. int becomes array.
        final PhpType onlyPlurals = type.filterOut(this::isNonPluralResolvedPrimitiveType);
        final PhpType res = !type.hasUnresolved() &&
                            !PhpType.intersects(type, PhpType.MIXED) &&
                            pluralExists(type) ? onlyPlurals : PhpType.or(onlyPlurals, PhpType.ARRAY);

        return super.applyType(res);
      }

      private boolean pluralExists(PhpType type) {
        return ContainerUtil.exists(type.getTypes(), PhpType::isPluralType);
      }

      private boolean isNonPluralResolvedPrimitiveType(String t) {
        return !PhpType.isUnresolved(t) && !"\\mixed".equals(t) && !"\\array".equals(t) && !PhpType.isPluralType(t) &&
               PhpType.isNotExtendablePrimitiveType(t);
      }
    };

    private final String myPrimitiveTypeCheckerName;

    public PhpNotNullByPrimitiveTypeChecker(@NotNull String primitiveTypeCheckerName) {
      super("NOT_NULL_BY_PRIMITIVE: " + primitiveTypeCheckerName, NOT_NULL);
      myPrimitiveTypeCheckerName = primitiveTypeCheckerName;
    }

    /**
     * A strict comparison never covers a checker call. Another checker call covers it only when
     * is() matches, meaning the same function name. Any other state counts only if it is a strict
     * variable state whose inner delegate covers it.
     */
    @Override
    public boolean coveredBy(final Project project, @NotNull PhpDfaBasedTypeState state, boolean global) {
      if (state instanceof PhpPrimitiveTypeCheckByStrictComparison) {
        return false;
      }

      if (state instanceof PhpNotNullByPrimitiveTypeChecker) {
        return is(state);
      }

      return state instanceof PhpStrictVariableDfaState && super.coveredBy(project, ((PhpStrictVariableDfaState)state).getDelegate(), global);
    }

    @Override
    public boolean excludedBy(Project project, @NotNull PhpDfaBasedTypeState state, boolean global) {
      // Only strict variable states are checked for exclusion; any other state returns false.
      return state instanceof PhpStrictVariableDfaState && super.excludedBy(project, state, global);
    }

    @Override
    protected PhpType applyTypeAfterDelegates(PhpType type) {
      // Mixed is removed after NOT_NULL has run. If nothing unresolved remains, the filtered type
      // is returned unchanged.
      PhpType res = super.applyTypeAfterDelegates(type).filterMixed();
      if (!res.hasUnresolved()) {
        return res;
      }

      return res.map(s -> PhpType.isUnresolved(s) ? PhpOptionalCompletionTP.TYPE_KEY.sign(s) : s); //add uncovered optionals (completions)
    }

    @Override
    public boolean is(PhpDfaBasedTypeState state) {
      // Two checker states are equal when their function names match under PHP function name
      // rules.
      return super.is(state) ||
             state instanceof PhpNotNullByPrimitiveTypeChecker &&
             PhpLangUtil.equalsFunctionNames(((PhpNotNullByPrimitiveTypeChecker)state).myPrimitiveTypeCheckerName,
                                             myPrimitiveTypeCheckerName);
    }
  }

  /**
   * State for `==`-style comparisons: it stores the operand's PSI element and whether the check
   * was negated, and its name is built from the operand text.
   */
  public static class PhpPrimitiveTypeCheckByComparison extends PhpDfaBasedTypeState {
    @NotNull
    private final PsiElement myComparisonOperand;
    private final boolean myNegatedCheck;

    public PhpPrimitiveTypeCheckByComparison(@NotNull PsiElement comparisonOperand, boolean negatedCheck) {
      super("COMPARISON OPERAND " + comparisonOperand.getText());
      myComparisonOperand = comparisonOperand;
      myNegatedCheck = negatedCheck;
    }

    @Override
    public boolean coveredBy(final Project project, @NotNull PhpDfaBasedTypeState state, boolean global) {
      // The same operand with the same polarity means the earlier check already implies this one.
      if (state instanceof PhpPrimitiveTypeCheckByComparison && areOperandsEquivalent(((PhpPrimitiveTypeCheckByComparison)state).myComparisonOperand,
                                                                                      myComparisonOperand) &&
          ((PhpPrimitiveTypeCheckByComparison)state).myNegatedCheck == myNegatedCheck) {
        return true;
      }

      // A negated comparison is covered by a negated strict comparison whose inner comparison
      // covers it.
      if (myNegatedCheck && state instanceof PhpPrimitiveTypeCheckByStrictComparison && ((PhpPrimitiveTypeCheckByStrictComparison)state).myNegatedCheck) {
        return coveredBy(project, ((PhpPrimitiveTypeCheckByStrictComparison)state).getPrimitiveTypeCheckByComparison(), global);
      }

      return super.coveredBy(project, state, global);
    }

    /**
     * Operands that are not strings are compared by PSI equivalence. If either operand is a
     * string, both must be strings without interpolation and have equal unescaped text, so 'a' and
     * "a" match, but two "$x" literals never do.
     */
    public static boolean areOperandsEquivalent(@NotNull PsiElement operand, @NotNull PsiElement otherOperand) {
      if (!(operand instanceof StringLiteralExpression) && !(otherOperand instanceof StringLiteralExpression)) {
        return PsiEquivalenceUtil.areElementsEquivalent(operand, otherOperand, null, false);
      }

      return isStringWithoutInterpolations(operand) &&
             isStringWithoutInterpolations(otherOperand) &&
             PhpStringUtil.unescapeText((StringLiteralExpression)operand).equals(PhpStringUtil.unescapeText((StringLiteralExpression)otherOperand));
    }

    private static boolean isStringWithoutInterpolations(@NotNull PsiElement operand) {
      // Interpolation is detected as any Variable among the literal's children.
      return operand instanceof StringLiteralExpression &&
             PhpPsiUtil.getChildren(operand, Variable.class::isInstance).isEmpty();
    }

    @Override
    public boolean excludedBy(Project project, @NotNull PhpDfaBasedTypeState state, boolean global) {
      if (state instanceof PhpPrimitiveTypeCheckByComparison) {
        final PsiElement operand = ((PhpPrimitiveTypeCheckByComparison)state).myComparisonOperand;

        // Two positive comparisons whose operands are of the same kind but differ exclude each
        // other, e.g. $x == 'a' and $x == 'b'.
        if (!myNegatedCheck && !((PhpPrimitiveTypeCheckByComparison)state).myNegatedCheck &&
            operand instanceof StringLiteralExpression == myComparisonOperand instanceof StringLiteralExpression &&
            excludedBy(operand, myComparisonOperand)) {
          return true;
        }

        // A negated check is excluded by a positive one that its own positive form covers, e.g. $x
        // != 'a' after $x == 'a'.
        if (myNegatedCheck &&
            !((PhpPrimitiveTypeCheckByComparison)state).myNegatedCheck &&
            new PhpPrimitiveTypeCheckByComparison(myComparisonOperand, false).coveredBy(project, state, global)) {
          return true;
        }
      }

      // The same rule applied to a positive strict comparison, through the comparison it wraps.
      if (myNegatedCheck &&
          state instanceof PhpPrimitiveTypeCheckByStrictComparison &&
          !((PhpPrimitiveTypeCheckByStrictComparison)state).myNegatedCheck) {
        return new PhpPrimitiveTypeCheckByComparison(myComparisonOperand, false).coveredBy(project,
                                                                                           ((PhpPrimitiveTypeCheckByStrictComparison)state).getPrimitiveTypeCheckByComparison(),
                                                                                           global);
      }

      return super.excludedBy(project, state, global);
    }

    private static boolean excludedBy(PsiElement f, PsiElement s) {
      // A static constant reference on either side is never treated as a distinct value.
      if (PhpDfaBaseStateConditionDFAnalyzer.isStaticConstantReference(f) || PhpDfaBaseStateConditionDFAnalyzer.isStaticConstantReference(s)) {
        return false;
      }

      // Interpolated strings are ruled out because their values cannot be compared as text.
      return nonStringOrSimpleString(s) && nonStringOrSimpleString(f) && !areOperandsEquivalent(s, f);
    }

    private static boolean nonStringOrSimpleString(PsiElement operand) {
      return !(operand instanceof StringLiteralExpression) || isStringWithoutInterpolations(operand);
    }
  }

  /**
   * State for a strict comparison: its delegates are built once from the checker names and the
   * operand.
   */
  public static class PhpPrimitiveTypeCheckByStrictComparison extends PhpDfaDelegateBasedTypeState {
    private final boolean myNegatedCheck;

    public PhpPrimitiveTypeCheckByStrictComparison(@NotNull Collection<String> primitiveTypeCheckerName,
                                                   @Nullable PsiElement comparisonOperand,
                                                   boolean negatedCheck) {
      super("Primitive type check by strict comparison",
            getDelegates(primitiveTypeCheckerName, comparisonOperand, negatedCheck));
      myNegatedCheck = negatedCheck;
    }

    private static PhpDfaBasedTypeState[] getDelegates(@NotNull Collection<String> primitiveTypeCheckerName,
                                                       @Nullable PsiElement comparisonOperand, boolean negatedCheck) {
      // One checker state per name; the comparison state and NOT_FALSE_NOT_NULL are added after
      // them.
      final List<PhpDfaBasedTypeState> delegates =
        ContainerUtil.map(primitiveTypeCheckerName,
                          PhpNotNullByPrimitiveTypeChecker::new);

      if (comparisonOperand != null) {
        delegates.add(new PhpPrimitiveTypeCheckByComparison(comparisonOperand, negatedCheck));
      }

      // NOT_FALSE_NOT_NULL is added only for a positive check on an operand that
      // nonStrictNullValue rejects, since a negated check does not rule out false.
      if (!PhpDfaBaseStateConditionDFAnalyzer.nonStrictNullValue(comparisonOperand) &&
          //!(x === 'string') => false not covered
          !negatedCheck) {
        delegates.add(NOT_FALSE_NOT_NULL);
      }

      return delegates.toArray(new PhpDfaBasedTypeState[0]);
    }

    @Override
    public boolean coveredBy(final Project project, @NotNull PhpDfaBasedTypeState state, boolean global) {
      if (state instanceof PhpPrimitiveTypeCheckByStrictComparison) {
        final PhpPrimitiveTypeCheckByComparison prev = getPrimitiveTypeCheckByComparison();
        final PhpPrimitiveTypeCheckByComparison following = ((PhpPrimitiveTypeCheckByStrictComparison)state).getPrimitiveTypeCheckByComparison();

        // Two strict comparisons with the same polarity are related through their inner
        // comparisons; if either has no operand, this branch is skipped.
        if (((PhpPrimitiveTypeCheckByStrictComparison)state).myNegatedCheck == myNegatedCheck &&
            prev != null &&
            following != null &&
            prev.coveredBy(project, following, global)) {
          return true;
        }
      }

      // A negated strict comparison can be covered only through the comparison branch above; its
      // delegates are never consulted.
      return !myNegatedCheck && super.coveredBy(project, state, global);
    }

    @Override
    public boolean excludedBy(Project project, @NotNull PhpDfaBasedTypeState state, boolean global) {
      if (state instanceof PhpPrimitiveTypeCheckByStrictComparison &&
          ((PhpPrimitiveTypeCheckByStrictComparison)state).getPrimitiveTypeCheckByComparison() != null &&
          getPrimitiveTypeCheckByComparison() != null) {
        final PhpPrimitiveTypeCheckByComparison comparison = ((PhpPrimitiveTypeCheckByStrictComparison)state).getPrimitiveTypeCheckByComparison();
        final PsiElement operand = comparison.myComparisonOperand;
        final PsiElement myOperand = getPrimitiveTypeCheckByComparison().myComparisonOperand;

        // Negated against positive: the positive form of this operand covering the other
        // comparison means they cannot both hold.
        if (myNegatedCheck &&
            !((PhpPrimitiveTypeCheckByStrictComparison)state).myNegatedCheck &&
            new PhpPrimitiveTypeCheckByComparison(myOperand, false).coveredBy(project, comparison, global)) {
          return true;
        }

        // Two positive strict comparisons with different operands exclude each other, e.g. $x ===
        // 1 and $x === 2.
        if (!myNegatedCheck &&
            !((PhpPrimitiveTypeCheckByStrictComparison)state).myNegatedCheck &&
            PhpPrimitiveTypeCheckByComparison.excludedBy(operand, myOperand)) {
          return true;
        }
      }

      // As in coveredBy, delegates are consulted only for a positive check.
      return !myNegatedCheck && super.excludedBy(project, state, global);
    }

    public PhpPrimitiveTypeCheckByComparison getPrimitiveTypeCheckByComparison() {
      // Returns the first comparison delegate, or null when the state was built without an
      // operand.
      return StreamEx.of(myDelegates).select(PhpPrimitiveTypeCheckByComparison.class).findAny().orElse(null);
    }
  }

  /**
   * State for instanceof: a matching value is neither false, null nor a scalar primitive, so those
   * delegates run before the class narrowing.
   */
  public static class PhpInstanceofTypeState extends PhpDfaDelegateBasedTypeState {
    @Nullable
    private final String myClassFqn;

    public PhpInstanceofTypeState(@Nullable String fqn) {
      super("NOT_NULL_BY_INSTANCEOF: " + fqn, NOT_FALSE_NOT_NULL, NOT_PRIMITIVE);
      myClassFqn = fqn;
    }

    @Override
    public boolean is(PhpDfaBasedTypeState state) {
      // Two instanceof states are equal when their class names match under PHP class name rules.
      return super.is(state) || state instanceof PhpInstanceofTypeState && sameInstanceofArgument((PhpInstanceofTypeState)state);
    }

    private boolean sameInstanceofArgument(PhpInstanceofTypeState state) {
      return PhpLangUtil.equalsClassNames(myClassFqn, state.myClassFqn);
    }

    @Override
    public boolean coveredBy(final Project project, @NotNull PhpDfaBasedTypeState state, boolean global) {
      // Only in global mode and with both class names known: this check is covered when the later
      // class type is convertible from this one, as resolved through the project's PhpIndex.
      if (state instanceof PhpInstanceofTypeState && global && myClassFqn != null && ((PhpInstanceofTypeState)state).myClassFqn != null) {

        PhpType followingType = new PhpType().add(((PhpInstanceofTypeState)state).myClassFqn);
        PhpType myType = new PhpType().add(myClassFqn);
        if (followingType.isConvertibleFrom(myType, PhpIndex.getInstance(project))) {
          return true;
        }
      }
      return super.coveredBy(project, state, global);
    }

    @Override
    protected PhpType applyTypeAfterDelegates(PhpType type) {
      // With a class name, the class is added to the filtered type, only object types are kept,
      // and types outside that class's hierarchy are removed. Without one, the filtered type is
      // returned as is.
      final PhpType t = super.applyTypeAfterDelegates(type).filterMixed();
      return myClassFqn != null ?
             new PhpType().add(t).add(myClassFqn).filterObject()
               .filterOutIncompleteTypesAware(new PhpExcludeTypeTP.PhpTypesOutsideClassHierarchyExclusion(myClassFqn)) :
             t;
    }
  }
}
