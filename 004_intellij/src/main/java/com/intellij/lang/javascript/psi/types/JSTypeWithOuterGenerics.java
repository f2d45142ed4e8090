/*
 * Wraps a JSType together with a substitutor of outer generic arguments, so the wrapped type keeps
 * the bindings of type parameters declared by enclosing generics. Construction flattens nesting,
 * so a wrapper never holds another wrapper directly. Namespace queries, assignability, type text
 * and visiting all go to the wrapped type. Equality, hashing and the record-type view also take
 * the outer arguments into account. In the record-type view the arguments are applied to the
 * wrapped type's members, and the base class caches that result.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.ecmascript6.types.JSTypeHashCodeUtil;
import com.intellij.lang.javascript.psi.JSNamespace;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSTypeWithOuterGenerics extends JSTypeBaseImpl implements JSType.CompositeStructure, JSNamespace, JSWrapperType {
  private final @NotNull JSTypeSubstitutor myOuterArguments;
  private final @NotNull JSType myType;

  /**
   * Takes its source from the wrapped type rather than from the substitutor.
   */
  public JSTypeWithOuterGenerics(@NotNull final JSType type, final @NotNull JSTypeSubstitutor outer) {
    this(type, outer, type.getSource());
  }

  public JSTypeWithOuterGenerics(@NotNull final JSType type, @NotNull JSTypeSubstitutor outer, final @NotNull JSTypeSource source) {
    super(source);
    // Flattening step: the incoming outer substitutor is combined with the inner wrapper's
    // arguments, and the inner wrapper's own type is stored. Wrapping twice therefore still yields
    // one level with merged arguments.
    if (type instanceof JSTypeWithOuterGenerics) {
      outer = outer.combine(((JSTypeWithOuterGenerics)type).myOuterArguments);
      myType = ((JSTypeWithOuterGenerics)type).getOriginalType();
    }
    else {
      myType = type;
    }
    myOuterArguments = outer;
  }

  public @NotNull JSType getType() {
    return myType;
  }

  @Override
  public @Nullable JSQualifiedName getQualifiedName() {
    final JSType type = getType();
    // Gives null when the wrapped type is not a namespace, for example a plain record or function
    // type.
    return type instanceof JSNamespace ? ((JSNamespace)type).getQualifiedName() : null;
  }

  @Override
  public boolean hasQualifiedName() {
    final JSType type = getType();
    return type instanceof JSNamespace && ((JSNamespace)type).hasQualifiedName();
  }

  @Override
  public boolean isLocal() {
    // A wrapped type that is not a namespace counts as neither local nor a declaration.
    final JSNamespace namespace = getNamespace();
    return namespace != null && namespace.isLocal();
  }

  @Override
  public boolean isDeclaration() {
    final JSNamespace type = getNamespace();
    return type != null && type.isDeclaration();
  }

  private @Nullable JSNamespace getNamespace() {
    return myType instanceof JSNamespace ? (JSNamespace)myType : null;
  }

  @Override
  public @NotNull JSTypeContext getTypeContext() {
    final JSNamespace type = getNamespace();
    final JSTypeContext context = type != null ? type.getTypeContext() : JSTypeContext.UNKNOWN;
    return context;
  }

  @Override
  public @NotNull JSNamespace copyWithTypeContext(@NotNull final JSTypeContext typeContext) {
    // Returns this when the context already matches, or when there is no namespace whose context
    // could change. Otherwise it rewraps with the same arguments and this wrapper's source.
    if (typeContext == getTypeContext()) return this;
    final JSNamespace type = getNamespace();
    return type == null ? this : new JSTypeWithOuterGenerics(type.copyWithTypeContext(typeContext), myOuterArguments, getSource());
  }

  public @NotNull JSType distributeType() {
    if (myType instanceof JSDistributedType) {
      final JSType distributeType = ((JSDistributedType)myType).distributeType();
      // Rewraps only when distribution produced a different instance. The two-argument constructor
      // gives the new wrapper the distributed type's source.
      return myType == distributeType ? this : new JSTypeWithOuterGenerics(distributeType, myOuterArguments);
    }
    return this;
  }

  @Override
  protected @NotNull JSType copyTypeHierarchy(@NotNull Function<? super JSType, ? extends JSType> childTransform) {
    JSType newType = childTransform.fun(myType);
    JSTypeSubstitutor oldOuterArgs = getOuterArguments();
    // The transform reaches each substituted value as well as the wrapped type, so nested types
    // inside the outer arguments are rewritten too.
    JSTypeSubstitutor newOuterArgs = oldOuterArgs.transformValues(tp -> JSTypeUtils.transformTypeHierarchySafe(tp, childTransform));
    // Both checks compare by reference, so a transform that returns the same instances leaves this
    // object in place.
    boolean hasNewOuters = oldOuterArgs != newOuterArgs;
    if (hasNewOuters || myType != newType) {
      return new JSTypeWithOuterGenerics(newType, newOuterArgs);
    }
    return this;
  }

  @Override
  protected @NotNull JSType copyWithNewSource(final @NotNull JSTypeSource source) {
    return new JSTypeWithOuterGenerics(myType, myOuterArguments, source);
  }

  @Override
  protected boolean isDirectlyAssignableTypeImpl(final @NotNull JSType elementType, @NotNull final ProcessingContext processingContext) {
    return myType.isDirectlyAssignableType(elementType, processingContext);
  }

  @Override
  protected boolean isEquivalentToWithSameClass(final @NotNull JSType type, final @Nullable ProcessingContext context,
                                                final boolean allowResolve) {
    // Two wrappers are equivalent only if the wrapped types are equivalent and the outer
    // substitutors are equal. Differently bound generics therefore compare unequal.
    return myType.isEquivalentTo(((JSTypeWithOuterGenerics)type).myType, context, allowResolve) &&
           myOuterArguments.equals(((JSTypeWithOuterGenerics)type).myOuterArguments);
  }

  @Override
  protected int hashCodeImpl() {
    final JSTypeSubstitutor outer = getOuterArguments();
    // Hashes the keys and the values of the substitutor separately, together with the wrapped
    // type, which is consistent with the equality check above.
    return Objects.hash(JSTypeHashCodeUtil.getHashCode(outer.types()), JSTypeHashCodeUtil.getHashCode(outer.keys()), myType);
  }

  @Override
  protected void buildTypeTextImpl(final @NotNull TypeTextFormat format, final @NotNull JSTypeTextBuilder builder) {
    // The outer arguments do not appear in the text, so two unequal wrappers can print the same.
    myType.buildTypeText(format, builder);
  }

  @Override
  public @NotNull JSType getOriginalType() {
    return myType;
  }

  /**
   * Gives null for any namespace that is not this wrapper, which lets callers tell an unbound
   * namespace from one carrying outer arguments.
   */
  public static @Nullable JSTypeSubstitutor getGenericArguments(@NotNull final JSNamespace namespace) {
    if (namespace instanceof JSTypeWithOuterGenerics) {
      return ((JSTypeWithOuterGenerics)namespace).getOuterArguments();
    }
    return null;
  }

  @Override
  public void acceptChildren(final @NotNull JSRecursiveTypeVisitor visitor) {
    // Visitors do not descend into the outer argument types.
    myType.accept(visitor);
  }

  public @NotNull JSTypeSubstitutor getOuterArguments() {
    // Each call builds a new substitutor from the field, so callers do not get the stored instance
    // itself.
    return new JSTypeSubstitutor(myOuterArguments);
  }

  @Override
  protected boolean useCacheForRecordType() {
    return true;
  }

  @Override
  protected @NotNull JSRecordType asRecordTypeNoCache() {
    JSRecordType type = myType.asRecordType();
    // Substitutes the outer arguments into the wrapped record's members. If the result is not a
    // record type, the unsubstituted record is returned instead.
    JSType applied = JSTypeUtils.applyGenericArguments(type, myOuterArguments);
    JSRecordType res =  (applied instanceof JSRecordType) ? (JSRecordType)applied : type;
    return res;
  }
}
