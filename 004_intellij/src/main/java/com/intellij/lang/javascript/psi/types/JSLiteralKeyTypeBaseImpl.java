/*
 * Models a string literal type used as a key that carries a second, plain string literal type
 * built from a literal. Assignability checks go to that inner type, and serialization writes its
 * literal after the base fields. New instances come from the subclass factory createInstance,
 * while hashing mixes in the subclass's parser prefix.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;

import java.text.CharacterIterator;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public abstract class JSLiteralKeyTypeBaseImpl extends JSStringLiteralTypeImpl implements JSType.CompositeStructure, JSLiteralKeyType {

  @NotNull private final JSStringLiteralTypeImpl mySimpleLiteralType;

  public JSLiteralKeyTypeBaseImpl(@NotNull String literal, @NotNull JSTypeSource source) {
    super(literal, false, source);
    // The inner type is built non-widening from the same literal, so both start out matching.
    mySimpleLiteralType = new JSStringLiteralTypeImpl(literal, false, source);
  }

  public JSLiteralKeyTypeBaseImpl(@NotNull JSTypeSource source,
                                  @NotNull CharacterIterator inputStream) {
    super(source, inputStream);
    // The inner literal is read after the base fields, the same order serialize writes them;
    // changing either side alone breaks round trips.
    mySimpleLiteralType = new JSStringLiteralTypeImpl(JSTypeSerializer.readString(inputStream), false, source);
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    super.serialize(outputStream);
    JSTypeSerializer.writeString(mySimpleLiteralType.getLiteral(), outputStream);
  }

  @Override
  public final @NotNull JSPrimitiveLiteralType<String> asSimpleLiteralType() {
    return mySimpleLiteralType;
  }


  @Override
  protected final boolean isDirectlyAssignableTypeImpl(@NotNull JSType elementType, @NotNull ProcessingContext processingContext) {
    // The cast turns the interface result back into the concrete class held in the field so its
    // protected check can be called.
    return ((JSStringLiteralTypeImpl)asSimpleLiteralType()).isDirectlyAssignableTypeImpl(elementType, processingContext);
  }

  protected abstract @NotNull JSLiteralKeyTypeBaseImpl createInstance(@NotNull String literal, @NotNull JSTypeSource source);

  public abstract @NotNull String getTypeParserPrefix();

  @Override
  protected final @NotNull JSType copyTypeHierarchy(@NotNull Function<? super @NotNull JSType, ? extends @NotNull JSType> childTransform) {
    // Returning this means child transforms never reach the inner literal type.
    return this;
  }

  @Override
  protected final @NotNull JSStringLiteralTypeImpl copyWithNewSource(@NotNull JSTypeSource source) {
    return createInstance(getLiteral(), source);
  }

  @Override
  public final @NotNull JSLiteralType copyWithAllowWidening(boolean allowWidening) {
    if (myAllowWidening == allowWidening) {
      return this;
    }
    // When the flag differs, a fresh instance is built by createInstance from the current literal
    // and source.
    return createInstance(getLiteral(), getSource());
  }


  @Override
  public boolean isEquivalentToWithSameClass(@NotNull JSType type,
                                             ProcessingContext processingContext,
                                             boolean allowResolve) {
    // The cast assumes type is a JSLiteralKeyTypeBaseImpl; only unquoted values are compared, not
    // the inner type or source.
    return myUnquotedValue.equals(((JSLiteralKeyTypeBaseImpl)type).myUnquotedValue);
  }

  @Override
  protected int hashCodeImpl() {
    // Mixing in the prefix lets subclasses with equal literals but different prefixes get
    // different hashes.
    return Objects.hash(super.hashCodeImpl(), getTypeParserPrefix());
  }
}
