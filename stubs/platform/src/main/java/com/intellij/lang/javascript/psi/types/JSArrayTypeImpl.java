// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;

import java.util.Objects;

public class JSArrayTypeImpl extends JSTypeBaseImpl implements JSArrayType, JSType.CompositeStructure {
  private final JSType myType;

  public JSArrayTypeImpl(JSType type, JSTypeSource source) {
    super(source);
    myType = type;
  }

  @Override
  public JSType getType() {
    return myType;
  }

  @Override
  protected JSType copyWithNewSource(JSTypeSource source) {
    return new JSArrayTypeImpl(myType, source);
  }

  @Override
  protected JSType copyTypeHierarchy(Function<? super JSType, ? extends JSType> childTransform) {
    JSType type = myType == null ? null : myType.transformTypeHierarchy(childTransform);
    return type == myType ? this : new JSArrayTypeImpl(type, getSource());
  }

  @Override
  protected boolean isEquivalentToWithSameClass(JSType type, ProcessingContext context, boolean allowResolve) {
    return Objects.equals(myType, ((JSArrayTypeImpl)type).myType);
  }

  @Override
  protected int hashCodeImpl() {
    return Objects.hashCode(myType);
  }

  @Override
  protected void buildTypeTextImpl(TypeTextFormat format, JSTypeTextBuilder builder) {
    if (myType == null) builder.append("any");
    else builder.append(myType, format);
    builder.append("[]");
  }

  @Override
  public void acceptChildren(JSRecursiveTypeVisitor visitor) {
    if (myType != null) myType.accept(visitor);
  }
}
