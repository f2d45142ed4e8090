// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.types.primitives.JSStringType;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;

import java.text.CharacterIterator;

/** The type of one string value, e.g. {@code "a"}. */
public class JSStringLiteralTypeImpl extends JSTypeBaseImpl implements JSPrimitiveLiteralType<String> {
  protected final String myUnquotedValue;
  protected final boolean myAllowWidening;

  public JSStringLiteralTypeImpl(String literal, boolean allowWidening, JSTypeSource source) {
    super(source);
    myUnquotedValue = literal;
    myAllowWidening = allowWidening;
  }

  protected JSStringLiteralTypeImpl(JSTypeSource source, CharacterIterator inputStream) {
    super(source);
    myUnquotedValue = JSTypeSerializer.readString(inputStream);
    myAllowWidening = JSTypeSerializer.readBoolean(inputStream);
  }

  @Override
  public void serialize(StringBuilder outputStream) {
    JSTypeSerializer.writeString(myUnquotedValue, outputStream);
    JSTypeSerializer.writeBoolean(myAllowWidening, outputStream);
  }

  @Override
  public String getLiteral() {
    return myUnquotedValue;
  }

  @Override
  public JSType widen(boolean allowResolve) {
    return myAllowWidening ? new JSStringType(true, getSource(), JSTypeContext.INSTANCE) : this;
  }

  @Override
  public boolean allowWidening() {
    return myAllowWidening;
  }

  @Override
  public JSLiteralType copyWithAllowWidening(boolean allowWidening) {
    return allowWidening == myAllowWidening ? this : new JSStringLiteralTypeImpl(myUnquotedValue, allowWidening, getSource());
  }

  @Override
  protected JSType copyWithNewSource(JSTypeSource source) {
    return new JSStringLiteralTypeImpl(myUnquotedValue, myAllowWidening, source);
  }

  @Override
  protected JSType copyTypeHierarchy(Function<? super JSType, ? extends JSType> childTransform) {
    return this;
  }

  @Override
  protected boolean isEquivalentToWithSameClass(JSType type, ProcessingContext context, boolean allowResolve) {
    return myUnquotedValue.equals(((JSStringLiteralTypeImpl)type).myUnquotedValue);
  }

  @Override
  protected int hashCodeImpl() {
    return myUnquotedValue.hashCode();
  }

  /** Only a string literal of the same value fits. */
  @Override
  protected boolean isDirectlyAssignableTypeImpl(JSType elementType, ProcessingContext processingContext) {
    if (elementType instanceof JSStringLiteralTypeImpl) return myUnquotedValue.equals(((JSStringLiteralTypeImpl)elementType).myUnquotedValue);
    return super.isDirectlyAssignableTypeImpl(elementType, processingContext);
  }

  @Override
  protected void buildTypeTextImpl(TypeTextFormat format, JSTypeTextBuilder builder) {
    builder.append("\"").append(myUnquotedValue.replace("\\", "\\\\").replace("\"", "\\\"")).append("\"");
  }

  @Override
  public String getDefaultValue() {
    return getTypeText(TypeTextFormat.CODE);
  }
}
