// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;

/** The TypeScript type {@code unknown}: every value fits it, and it fits nothing but any and unknown. */
public class JSUnknownType extends JSTypeBaseImpl {
  public static final JSUnknownType TS_INSTANCE = new JSUnknownType(JSTypeSource.EMPTY_TS);

  private JSUnknownType(JSTypeSource source) {
    super(source);
  }

  @Override
  protected JSType copyWithNewSource(JSTypeSource source) {
    return new JSUnknownType(source);
  }

  @Override
  protected JSType copyTypeHierarchy(Function<? super JSType, ? extends JSType> childTransform) {
    return this;
  }

  @Override
  protected boolean isEquivalentToWithSameClass(JSType type, ProcessingContext context, boolean allowResolve) {
    return true;
  }

  @Override
  protected int hashCodeImpl() {
    return 1;
  }

  @Override
  protected boolean isDirectlyAssignableTypeImpl(JSType elementType, ProcessingContext processingContext) {
    return true;
  }

  @Override
  protected void buildTypeTextImpl(TypeTextFormat format, JSTypeTextBuilder builder) {
    builder.append("unknown");
  }
}
