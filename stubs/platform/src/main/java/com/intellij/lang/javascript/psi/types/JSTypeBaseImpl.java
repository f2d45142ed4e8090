// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeSubstitutionContext;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.types.primitives.TypeScriptNeverJSTypeImpl;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;
import java.util.stream.Stream;

/**
 * The base of the type classes: a type has a source; equality, hashing, text, substitution and assignability are
 * worked out by the hooks each type class implements.
 */
public abstract class JSTypeBaseImpl implements JSType {
  /** The key under which the result of a complete substitution is kept. */
  protected static final Object SUBSTITUTE_COMPLETE = "SUBSTITUTE_COMPLETE";
  private static final JSType SELF_NO_TRANSFORMATION = new JSAnyType(JSTypeSource.EMPTY);

  private final JSTypeSource mySource;
  private final Map<Object, JSType> myLocalCache = new ConcurrentHashMap<>();
  private volatile JSRecordType myRecordType;

  protected JSTypeBaseImpl(JSTypeSource source) {
    mySource = source;
  }

  /** A marker type that tells a transformation to leave a type as it is. */
  public static JSType getSelfNoTransformationType() {
    return SELF_NO_TRANSFORMATION;
  }

  @Override
  public JSTypeSource getSource() {
    return mySource;
  }

  @Override
  public JSType withNewSource(JSTypeSource source) {
    return source.equals(mySource) ? this : copyWithNewSource(source);
  }

  protected abstract JSType copyWithNewSource(JSTypeSource source);

  /** A copy of this type whose nested types went through the transformation; this when none changed. */
  protected abstract JSType copyTypeHierarchy(Function<? super JSType, ? extends JSType> childTransform);

  protected abstract boolean isEquivalentToWithSameClass(JSType type, ProcessingContext context, boolean allowResolve);

  protected abstract int hashCodeImpl();

  protected abstract void buildTypeTextImpl(TypeTextFormat format, JSTypeTextBuilder builder);

  /** Writes what the deserialising constructor of the type reads back. */
  public void serialize(StringBuilder outputStream) {
  }

  @Override
  public final String getTypeText(TypeTextFormat format) {
    JSTypeTextBuilder builder = new JSTypeTextBuilder();
    buildTypeText(format, builder);
    return builder.toString();
  }

  @Override
  public void buildTypeText(TypeTextFormat format, JSTypeTextBuilder builder) {
    buildTypeTextImpl(format, builder);
  }

  @Override
  public boolean isEquivalentTo(JSType type, ProcessingContext context, boolean allowResolve) {
    if (type == this) return true;
    return type != null && type.getClass() == getClass() && isEquivalentToWithSameClass(type, context, allowResolve);
  }

  @Override
  public boolean equals(Object obj) {
    return obj instanceof JSType && isEquivalentTo((JSType)obj, null, false);
  }

  @Override
  public int hashCode() {
    return 31 * getClass().getName().hashCode() + hashCodeImpl();
  }

  @Override
  public final boolean isDirectlyAssignableType(JSType elementType, ProcessingContext processingContext) {
    if (elementType == null) return true;
    return isDirectlyAssignableTypeImpl(elementType, processingContext == null ? new ProcessingContext() : processingContext);
  }

  /** Whether a value of the element type may be assigned to this type: any and never fit, a union fits when each of its types does. */
  protected boolean isDirectlyAssignableTypeImpl(JSType elementType, ProcessingContext processingContext) {
    if (elementType instanceof JSAnyType || elementType instanceof TypeScriptNeverJSTypeImpl) return true;
    if (elementType instanceof JSUnionType) {
      for (JSType type : ((JSUnionType)elementType).getTypes()) {
        if (!isDirectlyAssignableType(type, processingContext)) return false;
      }
      return true;
    }
    return isEquivalentTo(elementType, processingContext, true);
  }

  @Override
  public final JSType substitute(JSTypeSubstitutionContext context) {
    return substituteImpl(context);
  }

  @Override
  public final JSType substitute() {
    JSType result = substitute(new JSTypeSubstitutionContextImpl());
    return result == null ? this : result;
  }

  /** The type this one stands for in the context; the default keeps the type and substitutes nothing. */
  protected JSType substituteImpl(JSTypeSubstitutionContext context) {
    return this;
  }

  /** The value the supplier makes, computed once for this type under the key. */
  protected JSType getLocalCachedType(Supplier<? extends JSType> supplier, Object key) {
    JSType cached = myLocalCache.get(key);
    if (cached == null) {
      cached = supplier.get();
      if (cached == null) cached = this;
      myLocalCache.putIfAbsent(key, cached);
    }
    return cached;
  }

  @Override
  public JSType transformTypeHierarchy(Function<? super JSType, ? extends JSType> childTransform) {
    JSType copy = copyTypeHierarchy(childTransform);
    JSType transformed = childTransform.fun(copy);
    return transformed == null || transformed == SELF_NO_TRANSFORMATION ? copy : transformed;
  }

  @Override
  public final JSRecordType asRecordType() {
    if (!useCacheForRecordType()) return asRecordTypeNoCache();
    JSRecordType recordType = myRecordType;
    if (recordType == null) myRecordType = recordType = asRecordTypeNoCache();
    return recordType;
  }

  protected boolean useCacheForRecordType() {
    return false;
  }

  /** The members of a value of the type; a type with none known gives an empty record. */
  protected JSRecordType asRecordTypeNoCache() {
    return new JSRecordTypeImpl(getSource(), Collections.emptyList());
  }

  @Override
  public final Stream<JSType> getFunctionTypes(ProcessingContext processingContext, boolean includeConstructorSignatures) {
    return getFunctionTypesImpl(processingContext, includeConstructorSignatures);
  }

  protected Stream<JSType> getFunctionTypesImpl(ProcessingContext processingContext, boolean newCallSignatures) {
    return Stream.empty();
  }

  /** A type of no nested types hands none to the visitor. */
  @Override
  public void acceptChildren(JSRecursiveTypeVisitor visitor) {
  }

  /** The type with its source and that of each nested type in the language. */
  public static JSType copyWithLanguageRecursive(JSType type, JSTypeSource.SourceLanguage language) {
    if (type == null) return null;
    return type.transformTypeHierarchy(nested -> nested.withNewSource(nested.getSource().copyWithLanguage(language)));
  }

  /** Whether the type is one that its source element stands for. */
  public boolean matchesSourceElement() {
    return true;
  }

  @Override
  public String toString() {
    return getTypeText(TypeTextFormat.SIMPLE);
  }

  protected static boolean areEquivalent(List<? extends JSType> types1, List<? extends JSType> types2, ProcessingContext context, boolean allowResolve) {
    if (types1.size() != types2.size()) return false;
    for (int i = 0; i < types1.size(); i++) {
      if (!Objects.equals(types1.get(i), types2.get(i)) && !types1.get(i).isEquivalentTo(types2.get(i), context, allowResolve)) return false;
    }
    return true;
  }
}
