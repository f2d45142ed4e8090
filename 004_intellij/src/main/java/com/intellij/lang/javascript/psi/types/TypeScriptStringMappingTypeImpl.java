/*
 * Models the intrinsic string-mapping types (capitalize, uncapitalize, lowercase, uppercase)
 * applied to another type. createType is the only public way to build one: it distributes over
 * unions and never, rewrites string literals at once, and wraps only generic index types in a
 * deferred instance. Substitution and hierarchy copying go back through createType, so a deferred
 * instance collapses into a literal once its inner type resolves to one.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeSubstitutionContext;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.types.guard.TypeScriptTypeRelations;
import com.intellij.lang.javascript.psi.types.primitives.TypeScriptNeverJSTypeImpl;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptStringMappingTypeImpl extends JSTypeBaseImpl implements JSEvaluableType, JSType.CompositeStructure {

  private final @NotNull TypeScriptIntrinsicTypeKind myKind;
  private final @NotNull JSType myType;

  /**
   * Kinds other than the four listed fall to the default branch and return the input unchanged, so
   * for example CAPITALIZE turns "foo" into "Foo".
   */
  public static @NotNull String applyStringMapping(@NotNull TypeScriptIntrinsicTypeKind name, @NotNull String input) {
    return switch (name) {
      case CAPITALIZE -> StringUtil.capitalize(input);
      case UNCAPITALIZE -> StringUtil.decapitalize(input);
      case LOWERCASE -> StringUtil.toLowerCase(input);
      case UPPERCASE -> StringUtil.toUpperCase(input);
      default -> input;
    };
  }

  public static @NotNull JSType createType(@NotNull TypeScriptIntrinsicTypeKind name,
                                          @NotNull JSType inner,
                                          @NotNull JSTypeSource source) {
    // Each member is mapped by recursing into createType, so with UPPERCASE the union "a" | "b"
    // becomes "A" | "B".
    if (inner instanceof JSUnionType || inner instanceof TypeScriptNeverJSTypeImpl) {
      //noinspection ConstantConditions
      return TypeScriptTypeRelations.mapType(inner, t -> createType(name, t, source));
    }
    else if (inner instanceof JSStringLiteralTypeImpl) {
      // The new literal keeps the inner literal's own source, not the source passed in.
      return new JSStringLiteralTypeImpl(applyStringMapping(name, ((JSStringLiteralTypeImpl)inner).getLiteral()),
                                         false,
                                         inner.getSource());

    }
    else if (TypeScriptTypeRelations.isGenericIndexType(inner)) {
      // Only generic index types keep a deferred wrapper, because their literal value is not known
      // until substitution.
      return new TypeScriptStringMappingTypeImpl(name, inner, source);
    }
    else {
      // Any other inner type is returned as-is, with no mapping applied.
      return inner;
    }
  }

  private TypeScriptStringMappingTypeImpl(@NotNull TypeScriptIntrinsicTypeKind kind,
                                          @NotNull JSType type,
                                          @NotNull JSTypeSource source) {
    super(source);
    myKind = kind;
    myType = type;
  }

  public @NotNull TypeScriptIntrinsicTypeKind getKind() {
    return myKind;
  }

  public @NotNull JSType getType() {
    return myType;
  }

  @Override
  protected @NotNull JSType copyTypeHierarchy(@NotNull Function<? super JSType, ? extends JSType> childTransform) {
    JSType newInner = JSTypeUtils.transformTypeHierarchySafe(getType(), childTransform);
    // Returns this when the transform changed nothing; otherwise it rebuilds through createType,
    // so the result may collapse to a literal instead of staying a wrapper.
    return myType == newInner ? this : createType(myKind, newInner, getSource());
  }

  @Override
  protected @NotNull JSType copyWithNewSource(@NotNull JSTypeSource source) {
    return new TypeScriptStringMappingTypeImpl(myKind, myType, source);
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType type, @Nullable ProcessingContext context, boolean allowResolve) {
    // The cast relies on the caller passing an instance of this class; equivalence needs both the
    // same kind and equivalent inner types.
    TypeScriptStringMappingTypeImpl other = (TypeScriptStringMappingTypeImpl)type;
    return myKind == other.getKind() &&
           myType.isEquivalentTo(other.getType(), context, allowResolve);
  }

  @Override
  protected int hashCodeImpl() {
    return Objects.hash(myKind, myType);
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    // The text is the kind's name followed by the inner type in angle brackets.
    builder.append(myKind.getName())
      .append("<")
      .append(myType, format)
      .append(">");
  }

  @Override
  protected JSType substituteImpl(@NotNull JSTypeSubstitutionContext context) {
    JSType inner = context.substituteNested(myType);
    // When substitution changes the inner type, the result is rebuilt through createType so the
    // mapping can be applied to the new inner type.
    if (inner != null && myType != inner) {
      return createType(myKind, inner, getSource());
    }
    // An inner type that is already a string literal is passed to createType again, which returns
    // the mapped literal instead of this wrapper.
    if (myType instanceof JSStringLiteralTypeImpl) {
      return createType(myKind, myType, getSource());
    }
    return this;
  }

  @Override
  public void acceptChildren(@NotNull JSRecursiveTypeVisitor recursiveTypeVisitor) {
    // Visitors descend only into the inner type.
    myType.accept(recursiveTypeVisitor);
  }
}
