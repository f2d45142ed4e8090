/*
 * Represents the type of a `typeof` expression. It is identified by the source text range of the
 * expression, and may also carry a type evaluated locally when the expression is an unqualified
 * reference. The type is evaluated lazily. Substitution finds the expression in the range, asks
 * the resolver for its type and adjusts strictness. A function type produced by a call that
 * initializes a variable is re-sourced to that variable. Serialization writes the base-class data
 * first, then the nullable local type, and the stream constructor reads them back in the same
 * order.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.index.JSLocalTypeEvaluator;
import com.intellij.lang.javascript.psi.JSCallLikeExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFieldVariable;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeSubstitutionContext;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.JSTypeWithIncompleteSubstitution;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.openapi.util.Segment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.search.LocalSearchScope;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;

import java.text.CharacterIterator;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSTypeofTypeImpl extends JSEvaluableTypeBase implements JSTypeWithIncompleteSubstitution {
  private final @Nullable JSType myLocallyEvaluatedType;

  public JSTypeofTypeImpl(final @NotNull JSExpression expression, final @NotNull JSTypeSource source) {
    // Captures only the expression's text range and the optional local type, so later evaluation
    // depends on finding an expression at that range again.
    this(expression.getTextRange(), calculateLocallyEvaluatedType(expression), source);
  }

  JSTypeofTypeImpl(final @NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source, inputStream);
    // Must run after the super constructor consumes its part of the stream, to match the write
    // order in serialize.
    myLocallyEvaluatedType = JSTypeSerializer.NULLABLE_TYPE_SERIALIZER.read(source, inputStream);
  }

  private JSTypeofTypeImpl(@NotNull Segment range, final @Nullable JSType locallyEvaluatedType, final @NotNull JSTypeSource source) {
    super(source, range);
    myLocallyEvaluatedType = locallyEvaluatedType;
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    super.serialize(outputStream);
    JSTypeSerializer.NULLABLE_TYPE_SERIALIZER.write(myLocallyEvaluatedType, outputStream);
  }

  private static @Nullable JSType calculateLocallyEvaluatedType(@NotNull final JSExpression expression) {
    JSType locallyEvaluatedType = null;
    // Local evaluation is tried only for references without a qualifier. For `a.b`, for example,
    // the field stays null.
    if (expression instanceof JSReferenceExpression && ((JSReferenceExpression)expression).getQualifier_2() == null) {
      locallyEvaluatedType = JSLocalTypeEvaluator.evaluateTypeLocally(expression);
    }
    return locallyEvaluatedType;
  }

  @Override
  public void acceptChildren(@NotNull JSRecursiveTypeVisitor visitor) {
    if (myLocallyEvaluatedType != null) myLocallyEvaluatedType.accept(visitor);
  }

  @Override
  protected final String getPrefix() {
    return "#typeof";
  }

  @Override
  protected final String getPostfix() {
    return "";
  }

  private @NotNull JSType evaluateTypeInRange(final @Nullable Segment range, final @Nullable Set<PsiElement> expandedElements) {
    // Fallback returned when no element is found or resolution yields no type.
    final JSType defaultType = JSAnyType.getWithLanguage(getSource().getLanguage(), false);
    final PsiElement toProcess = findElementToProcess(range);
    if (toProcess == null) {
      return defaultType;
    }
    JSType type = processElement(toProcess, defaultType, expandedElements);
    // A function type obtained from a call whose result initializes a variable is moved onto a
    // source built from that variable. The strictness of the function type is kept.
    if (type instanceof JSFunctionTypeImpl && toProcess instanceof JSCallLikeExpression) {
      // turn this function into factory function for this variable
      PsiElement parent = toProcess.getContext();
      if (parent instanceof JSVariable && ((JSVariable)parent).getInitializerOrStub() == toProcess) {
        return type.withNewSource(JSTypeSourceFactory.createTypeSource(parent, type.isSourceStrict()));
      }
    }
    return type;
  }

  @Override
  protected boolean isElementAcceptable(final @NotNull PsiElement element) {
    return element instanceof JSExpression;
  }

  private @NotNull JSType processElement(final @NotNull PsiElement psiElement, @NotNull JSType defaultType, final @Nullable Set<PsiElement> expandedElements) {
    final JSExpression element = (JSExpression)psiElement;
    // Cycle guard: an expression met again during one evaluation gives the default type instead of
    // recursing. A null set disables the guard.
    if (expandedElements != null) {
      if (expandedElements.contains(element)) return defaultType;
      expandedElements.add(element);
    }

    JSType exprType = JSResolveUtil.getExpressionJSType(element);
    if (exprType != null) {
      final JSTypeSource exprTypeSource = exprType.getSource();
      // The result stays strict only if both this type's source and the resolved type's source are
      // strict. One non-strict side makes it non-strict.
      final boolean isStrict = isSourceStrict() && exprTypeSource.isStrict();
      exprType = JSTypeUtils.copyWithStrict(exprType, isStrict);
    }
    return exprType != null ? exprType : defaultType;
  }

  @Override
  protected final @NotNull JSTypeofTypeImpl copyWithNewSource(final @NotNull JSTypeSource source) {
    final PsiFile scope = getSource().getScope();
    // Assertion only: the scope value itself is not used to build the copy.
    assert scope != null;
    return new JSTypeofTypeImpl(myRange, myLocallyEvaluatedType, source);
  }

  public @Nullable String getTypeofDesc(@NotNull PsiElement context) {
    PsiElement sourceElement = getSourceElement();
    if (sourceElement == null) {
      return null;
    }
    final PsiElement element = findElementToProcess(myRange);
    // Only reference expressions can be described. Any other expression, or none at the range,
    // gives null.
    if (!(element instanceof JSReferenceExpression)) return null;

    PsiElement parent = element.getParent();
    // A reference used as a parameter's default initializer is not described.
    if (parent instanceof JSParameter && ((JSParameter)parent).getInitializer() == element) {
      return null;
    }

    PsiElement resolved = ((JSReferenceExpression)element).resolve();
    if (!(resolved instanceof JSFieldVariable)) return null;
    LocalSearchScope useScope = ObjectUtils.tryCast(resolved.getUseScope(), LocalSearchScope.class);
    // Requires a local use scope with exactly one element that strictly contains the given
    // context. For example, a variable visible only inside one function is described only for
    // contexts inside that function.
    if (useScope == null || useScope.getScope().length != 1 || !PsiTreeUtil.isAncestor(useScope.getScope()[0], context, true)) return null;
    return "typeof " + ((JSFieldVariable)resolved).getQualifiedName();
  }

  @Override
  public @NotNull JSType substituteCompletely() {
    final JSType type = substitute();
    // If substitution leaves this type unchanged, the any type with this source is returned, so
    // the result is never this `typeof` type itself.
    return type == this ? JSAnyType.get(getSource()) : type;
  }

  /**
   * Substitutes the given substitution context into the represented type.
   * Returns one of:
   *  - null if this type is not substitutable to anything meaningful;
   *  - or simplified type
   */
  @Override
  public JSType substituteImpl(final @NotNull JSTypeSubstitutionContext context) {
    final PsiElement toProcess = findElementToProcess(myRange);
    if (toProcess == null) {
      return null;
    }

    // Each substitution starts a fresh set of visited expressions for the cycle guard in
    // processElement.
    return evaluateTypeInRange(getSegment(), new HashSet<>());
  }

  /**
   * Null unless the expression was an unqualified reference and local evaluation produced a type.
   */
  public @Nullable JSType getLocallyEvaluatedType() {
    return myLocallyEvaluatedType;
  }
}
