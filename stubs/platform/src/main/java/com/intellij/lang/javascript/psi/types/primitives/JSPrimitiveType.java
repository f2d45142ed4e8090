// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.types.primitives;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.types.JSTypeBaseImpl;
import com.intellij.lang.javascript.psi.types.JSTypeContext;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;

/** A built-in type named by a keyword, such as {@code string}; its literal types fit it. */
public abstract class JSPrimitiveType extends JSTypeBaseImpl {
  private final boolean myPrimitive;
  private final JSTypeContext myContext;

  protected JSPrimitiveType(boolean primitive, JSTypeSource source, JSTypeContext context) {
    super(source);
    myPrimitive = primitive;
    myContext = context;
  }

  protected JSPrimitiveType(JSTypeSource source) {
    this(true, source, JSTypeContext.INSTANCE);
  }

  /** The keyword of the type. */
  public abstract String getPrimitiveName();

  /** Whether the type is the primitive ({@code string}) rather than its object wrapper ({@code String}). */
  public boolean isPrimitive() {
    return myPrimitive;
  }

  public JSTypeContext getTypeContext() {
    return myContext;
  }

  /** Whether the type stands for values or for the type's constructor. */
  public JSTypeContext isStaticOrInstance() {
    return myContext;
  }

  /** Whether a type is one of the literal types of this primitive. */
  protected boolean isLiteralOfThis(JSType type) {
    return false;
  }

  @Override
  protected JSType copyTypeHierarchy(Function<? super JSType, ? extends JSType> childTransform) {
    return this;
  }

  @Override
  protected boolean isEquivalentToWithSameClass(JSType type, ProcessingContext context, boolean allowResolve) {
    return myPrimitive == ((JSPrimitiveType)type).myPrimitive;
  }

  @Override
  protected int hashCodeImpl() {
    return getPrimitiveName().hashCode();
  }

  @Override
  protected boolean isDirectlyAssignableTypeImpl(JSType elementType, ProcessingContext processingContext) {
    return isLiteralOfThis(elementType) || getClass().isInstance(elementType) || super.isDirectlyAssignableTypeImpl(elementType, processingContext);
  }

  @Override
  protected void buildTypeTextImpl(TypeTextFormat format, JSTypeTextBuilder builder) {
    String name = getPrimitiveName();
    builder.append(myPrimitive ? name : Character.toUpperCase(name.charAt(0)) + name.substring(1));
  }
}
