// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;

import java.util.Objects;

/** The base of the types of one number, boolean or bigint value: the value, and whether it widens to its primitive. */
public abstract class JSPrimitiveLiteralTypeImpl<T> extends JSTypeBaseImpl implements JSPrimitiveLiteralType<T> {
  private final T myValue;
  private final boolean myAllowWidening;

  protected JSPrimitiveLiteralTypeImpl(T value, boolean allowWidening, JSTypeSource source) {
    super(source);
    myValue = value;
    myAllowWidening = allowWidening;
  }

  /** The literal type of the value, of this class. */
  protected abstract JSPrimitiveLiteralTypeImpl<T> create(T value, boolean allowWidening, JSTypeSource source);

  /** The primitive type the literal widens to. */
  protected abstract JSType createPrimitiveType(JSTypeSource source);

  @Override
  public T getLiteral() {
    return myValue;
  }

  @Override
  public JSType widen(boolean allowResolve) {
    return myAllowWidening ? createPrimitiveType(getSource()) : this;
  }

  @Override
  public boolean allowWidening() {
    return myAllowWidening;
  }

  @Override
  public JSLiteralType copyWithAllowWidening(boolean allowWidening) {
    return allowWidening == myAllowWidening ? this : create(myValue, allowWidening, getSource());
  }

  @Override
  protected JSType copyWithNewSource(JSTypeSource source) {
    return create(myValue, myAllowWidening, source);
  }

  @Override
  protected JSType copyTypeHierarchy(Function<? super JSType, ? extends JSType> childTransform) {
    return this;
  }

  @Override
  protected boolean isEquivalentToWithSameClass(JSType type, ProcessingContext context, boolean allowResolve) {
    return Objects.equals(myValue, ((JSPrimitiveLiteralTypeImpl<?>)type).myValue);
  }

  @Override
  protected int hashCodeImpl() {
    return Objects.hashCode(myValue);
  }

  @Override
  protected void buildTypeTextImpl(TypeTextFormat format, JSTypeTextBuilder builder) {
    builder.append(getValueAsString());
  }
}
