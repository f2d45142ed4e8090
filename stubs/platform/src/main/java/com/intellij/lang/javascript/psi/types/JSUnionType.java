// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeSubstitutionContext;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;

import java.util.ArrayList;
import java.util.List;

/** A union {@code A | B}: a value of any of the types fits it. */
public class JSUnionType extends JSUnionOrIntersectionType {
  public JSUnionType(JSTypeSource source, List<? extends JSType> types) {
    super(source, types);
  }

  /** Whether one of the types is any. */
  public boolean isAnyType() {
    for (JSType type : getTypes()) if (type instanceof JSAnyType) return true;
    return false;
  }

  /** The union of the transformed types. */
  public JSType transformTypes(Function<? super JSType, ? extends JSType> transform) {
    List<JSType> types = new ArrayList<>();
    boolean changed = false;
    for (JSType type : getTypes()) {
      JSType newType = transform.fun(type);
      changed |= newType != type;
      types.add(newType);
    }
    return changed ? JSCompositeTypeImpl.createUnion(getSource(), types) : this;
  }

  @Override
  protected String getSeparator() {
    return " | ";
  }

  @Override
  protected JSType copyWithNewSource(JSTypeSource source) {
    return new JSUnionType(source, getTypes());
  }

  @Override
  protected JSType copyTypeHierarchy(Function<? super JSType, ? extends JSType> childTransform) {
    return transformTypes(type -> type.transformTypeHierarchy(childTransform));
  }

  @Override
  protected JSType substituteImpl(JSTypeSubstitutionContext context) {
    return transformTypes(type -> {
      JSType substituted = context.substituteNested(type);
      return substituted == null ? JSAnyType.get(getSource()) : substituted;
    });
  }

  /** A type fits a union when it fits one of the union's types. */
  @Override
  protected boolean isDirectlyAssignableTypeImpl(JSType elementType, ProcessingContext processingContext) {
    if (elementType instanceof JSUnionType) return super.isDirectlyAssignableTypeImpl(elementType, processingContext);
    for (JSType type : getTypes()) if (type.isDirectlyAssignableType(elementType, processingContext)) return true;
    return super.isDirectlyAssignableTypeImpl(elementType, processingContext);
  }
}
