// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;

import java.util.ArrayList;
import java.util.List;

/** An intersection {@code A & B}: a value fits it when it fits each of the types. */
public class JSIntersectionType extends JSUnionOrIntersectionType {
  public JSIntersectionType(JSTypeSource source, List<? extends JSType> types) {
    super(source, types);
  }

  @Override
  protected String getSeparator() {
    return " & ";
  }

  @Override
  protected JSType copyWithNewSource(JSTypeSource source) {
    return new JSIntersectionType(source, getTypes());
  }

  @Override
  protected JSType copyTypeHierarchy(Function<? super JSType, ? extends JSType> childTransform) {
    List<JSType> types = new ArrayList<>();
    boolean changed = false;
    for (JSType type : getTypes()) {
      JSType newType = type.transformTypeHierarchy(childTransform);
      changed |= newType != type;
      types.add(newType);
    }
    return changed ? new JSIntersectionType(getSource(), types) : this;
  }

  @Override
  protected boolean isDirectlyAssignableTypeImpl(JSType elementType, ProcessingContext processingContext) {
    for (JSType type : getTypes()) if (!type.isDirectlyAssignableType(elementType, processingContext)) return false;
    return true;
  }
}
