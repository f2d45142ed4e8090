// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;

import java.util.Objects;

/** The base of the stand-in's types made of one nested type (a spread, an alias, a widening …). */
public abstract class JSNestedTypeBaseImpl extends JSTypeBaseImpl implements JSType.CompositeStructure {
  private final JSType myNestedType;

  protected JSNestedTypeBaseImpl(JSTypeSource source, JSType nestedType) {
    super(source);
    myNestedType = nestedType;
  }

  protected final JSType getNestedType() {
    return myNestedType;
  }

  /** A type of this class of the nested type and the source. */
  protected abstract JSType copyWith(JSType nestedType, JSTypeSource source);

  /** What the type's text shows before and after the nested type's text. */
  protected String getTextPrefix() {
    return "";
  }

  protected String getTextSuffix() {
    return "";
  }

  @Override
  protected JSType copyWithNewSource(JSTypeSource source) {
    return copyWith(myNestedType, source);
  }

  @Override
  protected JSType copyTypeHierarchy(Function<? super JSType, ? extends JSType> childTransform) {
    JSType nested = myNestedType.transformTypeHierarchy(childTransform);
    return nested == myNestedType ? this : copyWith(nested, getSource());
  }

  @Override
  protected boolean isEquivalentToWithSameClass(JSType type, ProcessingContext context, boolean allowResolve) {
    return myNestedType.isEquivalentTo(((JSNestedTypeBaseImpl)type).myNestedType, context, allowResolve);
  }

  @Override
  protected int hashCodeImpl() {
    return Objects.hashCode(myNestedType);
  }

  @Override
  protected void buildTypeTextImpl(TypeTextFormat format, JSTypeTextBuilder builder) {
    builder.append(getTextPrefix()).append(myNestedType, format).append(getTextSuffix());
  }

  @Override
  public void acceptChildren(JSRecursiveTypeVisitor visitor) {
    myNestedType.accept(visitor);
  }
}
