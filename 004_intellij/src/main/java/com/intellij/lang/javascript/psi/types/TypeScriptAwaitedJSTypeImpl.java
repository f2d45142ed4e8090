/*
 * Models a TypeScript awaited type around one referenced type and resolves it by substituting that
 * type, then taking its promise component when there is one. Whether the referenced type has
 * foreign generic parameters is checked lazily. When it does, ordinary substitution leaves the
 * awaited type as it is, and only substituteCompletely resolves it, storing the result via
 * getLocalCachedType under the SUBSTITUTE_COMPLETE key. Text, hashing, equivalence and child
 * visiting all defer to the referenced type.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeSubstitutionContext;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.JSTypeWithIncompleteSubstitution;
import com.intellij.openapi.util.NotNullLazyValue;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;

public final class TypeScriptAwaitedJSTypeImpl extends JSTypeBaseImpl implements JSType.CompositeStructure, JSTypeWithIncompleteSubstitution, JSEvaluableType {
  private final @NotNull JSType myReferencedType;

  /**
   * Computed at most once per instance, on first use by substituteImpl or substituteCompletely.
   */
  private final NotNullLazyValue<Boolean> myHasForeignParameters = NotNullLazyValue.atomicLazy(this::hasForeignGenericParameters);

  @ApiStatus.Internal
  TypeScriptAwaitedJSTypeImpl(@NotNull JSType referencedType, @NotNull JSTypeSource source) {
    super(source);
    myReferencedType = referencedType;
  }

  @Override
  protected void buildTypeTextImpl(final @NotNull TypeTextFormat format, final @NotNull JSTypeTextBuilder builder) {
    // A referenced Promise<string> renders as "awaited Promise<string>".
    builder.append("awaited ");
    myReferencedType.buildTypeText(format, builder);
  }

  @Override
  protected int hashCodeImpl() {
    // Only the referenced type feeds the hash, matching isEquivalentToWithSameClass, which also
    // ignores the source.
    return getReferencedType().hashCode();
  }

  @Override
  protected boolean isDirectlyAssignableTypeImpl(@NotNull JSType elementType, @NotNull ProcessingContext processingContext) {
    JSType substitute = substituteCompletely();
    // The identity check skips the resolved-type test when substitution left this type unresolved,
    // so the base check decides instead.
    if (substitute != this && substitute.isDirectlyAssignableType(elementType, processingContext)) {
      return true;
    }
    return super.isDirectlyAssignableTypeImpl(elementType, processingContext);
  }

  @Override
  protected @NotNull JSType copyTypeHierarchy(@NotNull Function<? super JSType, ? extends JSType> childTransform) {
    JSType newType = JSTypeUtils.transformTypeHierarchySafe(myReferencedType, childTransform);
    // Returning this when the child is unchanged keeps identity, so callers comparing by reference
    // see no change.
    if (myReferencedType == newType) return this;

    return JSCompositeTypeFactory.createAwaitedType(newType, getSource());
  }

  @Override
  protected @NotNull JSType copyWithNewSource(@NotNull JSTypeSource source) {
    return JSCompositeTypeFactory.createAwaitedType(myReferencedType, source);
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType type, ProcessingContext context, boolean allowResolve) {
    return getReferencedType().isEquivalentTo(((TypeScriptAwaitedJSTypeImpl)type).getReferencedType(), context, allowResolve);
  }

  @Override
  public @NotNull JSType substituteImpl(@NotNull JSTypeSubstitutionContext context) {
    // With foreign generic parameters the type stays awaited under an outside context; only
    // substituteCompletely resolves it.
    if (myHasForeignParameters.getValue() == Boolean.TRUE) return this;

    return substituteInternal(context);
  }

  @Override
  public @NotNull JSType substituteCompletely() {
    if (myHasForeignParameters.getValue() == Boolean.TRUE) {
      // A fresh substitution context is used here, not one passed in by a caller.
      return getLocalCachedType(() -> substituteInternal(new JSTypeSubstitutionContextImpl()), SUBSTITUTE_COMPLETE);
    }
    return substitute();
  }

  private boolean hasForeignGenericParameters() {
    return JSTypeUtils.hasForeignGenericParameter(getReferencedType());
  }

  public @NotNull JSType getReferencedType() {
    return myReferencedType;
  }

  private @NotNull JSType substituteInternal(@NotNull JSTypeSubstitutionContext context) {
    JSType resultType = getReferencedType();
    JSType substitutedType = resultType.substitute(context);
    // A failed substitution degrades to any, keeping this type's source.
    if (substitutedType == null) return JSAnyType.get(getSource());
    JSType awaitedType = JSTypeUtils.getPromiseComponentTypeOrNull(substitutedType);
    // When the substituted type is not a promise, the substituted type itself is returned.
    return awaitedType != null ? awaitedType : substitutedType;
  }

  @Override
  public void acceptChildren(final @NotNull JSRecursiveTypeVisitor visitor) {
    // The referenced type is the only child visited.
    myReferencedType.accept(visitor);
  }
}
