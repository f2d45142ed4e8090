// Stand-in of the host's API, written from this project's callers.
package com.intellij.patterns;

import com.intellij.psi.tree.IElementType;
import com.intellij.util.ProcessingContext;

import java.util.Arrays;
import java.util.List;
import java.util.function.BiPredicate;

/** Patterns over element types. */
public final class ElementTypePattern extends ObjectPattern<IElementType, ElementTypePattern> {
  ElementTypePattern(List<BiPredicate<Object, ProcessingContext>> conditions) {
    super(IElementType.class, conditions);
  }

  @Override
  protected ElementTypePattern create(List<BiPredicate<Object, ProcessingContext>> conditions) {
    return new ElementTypePattern(conditions);
  }

  /** One of the types. */
  public ElementTypePattern oneOf(IElementType... types) {
    List<IElementType> accepted = Arrays.asList(types);
    return with((o, context) -> accepted.contains(o));
  }
}
