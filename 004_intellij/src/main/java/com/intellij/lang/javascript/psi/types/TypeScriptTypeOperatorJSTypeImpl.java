/*
 * Represents the keyof operator applied to a referenced type, and turns it into a concrete union
 * of key types during substitution. The referenced type is the only state: it is serialized,
 * hashed, compared and visited. A lazily computed flag records whether that type has foreign
 * generic parameters. When the flag is set, ordinary substitution returns this unchanged, and only
 * substituteCompletely computes the keys, using a fresh context and a cached result. Key
 * computation collects public property names and adds string or number for index signatures.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeSubstitutionContext;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.JSTypeWithIncompleteSubstitution;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnum;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.types.guard.TypeScriptTypeRelations;
import com.intellij.lang.javascript.psi.types.primitives.JSNumberType;
import com.intellij.lang.javascript.psi.types.primitives.JSStringType;
import com.intellij.lang.javascript.psi.types.primitives.TypeScriptNeverJSTypeImpl;
import com.intellij.openapi.util.NotNullLazyValue;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;

import java.text.CharacterIterator;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptTypeOperatorJSTypeImpl extends JSTypeBaseImpl
  implements JSType.CompositeStructure, JSTypeWithIncompleteSubstitution, JSKeyofType, JSEvaluableType {

  private final @NotNull JSType myReferencedType;
  /**
   * Computed once on first access and shared atomically; substituteImpl and substituteCompletely
   * both branch on it.
   */
  private final NotNullLazyValue<Boolean> myHasForeignParameters = NotNullLazyValue.atomicLazy(this::hasForeignGenericParameters);

  @ApiStatus.Internal
  public TypeScriptTypeOperatorJSTypeImpl(@NotNull JSType type, @NotNull JSTypeSource source) {
    super(source);
    myReferencedType = type;
  }

  /**
   * Reads the referenced type from the stream, which must be positioned just after the base data
   * that serialize writes first.
   */
  public TypeScriptTypeOperatorJSTypeImpl(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source);
    myReferencedType = JSTypeSerializer.TYPE_SERIALIZER.read(source, inputStream);
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    super.serialize(outputStream);
    // Written after the base data so that the read order matches the deserializing constructor.
    JSTypeSerializer.TYPE_SERIALIZER.write(myReferencedType, outputStream);
  }

  @Override
  protected void buildTypeTextImpl(@NotNull JSType.TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    builder.append("keyof ");
    myReferencedType.buildTypeText(format, builder);
  }

  @Override
  protected int hashCodeImpl() {
    // Hashes only the referenced type, matching equivalence, which also compares only that type.
    return getReferencedType().hashCode();
  }

  @Override
  protected boolean isDirectlyAssignableTypeImpl(@NotNull JSType elementType, @NotNull ProcessingContext processingContext) {
    // The fully substituted key union is tried first; it is used only if substitution produced a
    // different type, otherwise the check falls back to the base implementation.
    JSType substitutedOperatorType = substituteCompletely();
    return (substitutedOperatorType != this && substitutedOperatorType.isDirectlyAssignableType(elementType, processingContext)) ||
           super.isDirectlyAssignableTypeImpl(elementType, processingContext);
  }

  @Override
  protected @NotNull JSType copyTypeHierarchy(@NotNull Function<? super JSType, ? extends JSType> childTransform) {
    JSType newInner = JSTypeUtils.transformTypeHierarchySafe(myReferencedType, childTransform);
    // Keeps identity when the transform changed nothing, and rebuilds through the factory
    // otherwise.
    return myReferencedType == newInner ? this : JSCompositeTypeFactory.createKeyOfType(newInner, getSource());
  }

  @Override
  protected @NotNull JSType copyWithNewSource(@NotNull JSTypeSource source) {
    return JSCompositeTypeFactory.createKeyOfType(myReferencedType, source);
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType type, ProcessingContext context, boolean allowResolve) {
    return myReferencedType.isEquivalentTo(((TypeScriptTypeOperatorJSTypeImpl)type).getReferencedType(), context, allowResolve);
  }

  @Override
  public @Nullable JSType substituteImpl(@NotNull JSTypeSubstitutionContext substitutor) {
    // With foreign generic parameters the keys are not computed here and this is returned as-is.
    return myHasForeignParameters.getValue() == Boolean.TRUE ? this : substituteInternal(substitutor);
  }

  @Override
  public @NotNull JSType substituteCompletely() {
    if (myHasForeignParameters.getValue() == Boolean.TRUE) {
      // Substitutes with a new empty context and caches the result under SUBSTITUTE_COMPLETE, so
      // repeated calls do not recompute the keys.
      return getLocalCachedType(() -> substituteInternal(new JSTypeSubstitutionContextImpl()), SUBSTITUTE_COMPLETE);
    }
    return substitute();
  }

  private boolean hasForeignGenericParameters() {
    return JSTypeUtils.hasForeignGenericParameter(getReferencedType());
  }

  private @Nullable JSType substituteInternal(@NotNull JSTypeSubstitutionContext substitutor) {
    JSType operatorType = getReferencedType();
    // keyof of the TypeScript unknown type yields never, meaning no keys.
    if (operatorType == JSUnknownType.TS_INSTANCE) {
      return new TypeScriptNeverJSTypeImpl(getSource());
    }
    JSTypeSource source = getSource();
    JSType substitutedOperatorType = substitutor.substituteNested(operatorType);
    // A failed nested substitution is propagated as null.
    if (substitutedOperatorType == null) return null;

    if (substitutedOperatorType instanceof JSAnyType) {
      // get constraint of keyof any aka number | string | symbol
      return TypeScriptTypeRelations.getKeyOfConstraintType(getSourceElement());
    }
    // no resolve here
    JSRecordType substitutedRecordType = substitutedOperatorType.asRecordType();
    return substituteRecordTypeNoResolve(substitutedRecordType, source);
  }

  public static @NotNull JSType substituteRecordTypeNoResolve(@NotNull JSRecordType substitutedRecordType,
                                                              final @NotNull JSTypeSource source) {
    List<JSType> resultTypes = new ArrayList<>();
    // Both indexers are looked up before the member loop, because they decide which primitive key
    // types are appended after the property keys.
    JSRecordType.IndexSignature stringIndexer = substitutedRecordType.findIndexer(JSRecordType.IndexSignatureKind.STRING);
    JSRecordType.IndexSignature numberIndexer = substitutedRecordType.findIndexer(JSRecordType.IndexSignatureKind.NUMERIC);

    for (JSRecordType.TypeMember member : substitutedRecordType.getTypeMembers()) {
      if (member instanceof JSRecordType.PropertySignature && isAccessible(member)) {
        JSRecordType.MemberSource memberSource = member.getMemberSource();
        // Each key's source comes from the member's single declaring element when one exists, and
        // from the keyof source otherwise, keeping that source's strictness.
        JSTypeSource keySource = memberSource.isEmpty()
                                 ? source
                                 : JSTypeSourceFactory.createTypeSource(memberSource.getSingleElement(), source.isStrict());
        // Each key is a key type bound to its member name and the record it came from.
        resultTypes.add(new JSTypeKeyTypeImpl(((JSRecordType.PropertySignature)member).getMemberName(), substitutedRecordType, keySource));
      }
    }
    // Example: for a record with a string indexer and a property a, the result is the key of a |
    // string | number, since a string indexer also admits numeric keys.
    if (stringIndexer != null) {
      resultTypes.add(new JSStringType(true, source, JSTypeContext.INSTANCE));
    }
    // a numeric indexer coming from an enum doesn't add number to the keys
    if (stringIndexer != null ||
        numberIndexer != null && !(numberIndexer.getMemberSource().getSingleElement() instanceof TypeScriptEnum)) {
      resultTypes.add(new JSNumberType(true, source, JSTypeContext.INSTANCE));
    }
    // Collected keys are combined into a single union that carries the keyof source.
    return JSCompositeTypeFactory.createUnionType(source, resultTypes);
  }

  private static boolean isAccessible(@NotNull JSRecordType.TypeMember m) {
    // Members other than property signatures count as accessible; property signatures must have
    // public access.
    return !(m instanceof JSRecordType.PropertySignature) || ((JSRecordType.PropertySignature)m).getAccessType() == JSAttributeList.AccessType.PUBLIC;
  }

  @Override
  public @NotNull JSType getReferencedType() {
    return myReferencedType;
  }

  @Override
  public void acceptChildren(@NotNull JSRecursiveTypeVisitor recursiveTypeVisitor) {
    // Visitors descend only into the referenced type.
    myReferencedType.accept(recursiveTypeVisitor);
  }
}
