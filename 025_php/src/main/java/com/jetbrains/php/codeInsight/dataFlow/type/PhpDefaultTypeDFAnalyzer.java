/*
 * Produces PhpType results for a single target element, the one accepted by the subclass's
 * isSameElement. Both tryEvaluate overloads return a type only for that element and null for any
 * other. The and() and or() merges both take the union of the two types, whatever the condition
 * result. The is_array() check is added on top of the primitive-type checks inherited from the
 * superclass.
 */
package com.jetbrains.php.codeInsight.dataFlow.type;

import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PhpDefaultTypeDFAnalyzer extends PhpTypeConditionDFAnalyzer<PhpType> {
  // contract applied when an is_array() check succeeds
  private static final PhpTypeContract ARRAY_CONTRACT = new PhpTypeContract(PhpType.ARRAY);

  @SuppressWarnings("SameParameterValue")
  protected abstract boolean isSameElement(@Nullable PsiElement element);

  @Override
  protected @Nullable PhpTypeContract getTypeFromPrimitiveTypeCheckers(String functionName) {
    // is_array maps to the array contract, and any other function name is resolved by the
    // superclass.
    if (PhpLangUtil.equalsFunctionNames(functionName, "is_array")) {
      return ARRAY_CONTRACT;
    } else {
      return super.getTypeFromPrimitiveTypeCheckers(functionName);
    }
  }

  @Override
  public @Nullable PhpType tryEvaluate(@Nullable PsiElement element, @NotNull PsiElement typedElement, boolean filterPrimitives) {

    if (isSameElement(element)) {
      // The type is built from an empty PhpType, and the superclass add decides how typedElement
      // contributes to it under filterPrimitives.
      return add(new PhpType(), typedElement, filterPrimitives);
    }

    return null;
  }

  @Override
  public @Nullable PhpType tryEvaluate(@Nullable PsiElement element, @NotNull PhpType type) {

    if (isSameElement(element)) {
      return type;
    }

    return null;
  }

  @Override
  public @NotNull PhpType and(@NotNull PhpType type1, @NotNull PhpType type2, boolean conditionResult) {
    // Using union here as well means a conjunction never narrows the type to what both operands
    // share.
    return PhpType.or(type1, type2);
  }

  @Override
  public @NotNull PhpType or(@NotNull PhpType type1, @NotNull PhpType type2, boolean conditionResult) {
    return PhpType.or(type1, type2);
  }

  @Override
  protected PhpType getEmpty() {
    return PhpType.EMPTY;
  }
}
