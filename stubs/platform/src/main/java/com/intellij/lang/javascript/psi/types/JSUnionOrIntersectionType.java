// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.util.ProcessingContext;

import java.util.HashSet;
import java.util.List;

/** A union or an intersection of types. */
public abstract class JSUnionOrIntersectionType extends JSTypeBaseImpl implements JSType.CompositeStructure {
  /** How far a composite type is simplified: duplicates dropped, without or with resolving named types. */
  public enum OptimizedKind {
    NOT_OPTIMIZED, OPTIMIZED_NO_RESOLVE, OPTIMIZED, OPTIMIZED_REMOVED_NULL_UNDEFINED, OPTIMIZED_REMOVED_FALSY
  }

  private final List<JSType> myTypes;

  protected JSUnionOrIntersectionType(JSTypeSource source, List<? extends JSType> types) {
    super(source);
    myTypes = List.copyOf(types);
  }

  public List<JSType> getTypes() {
    return myTypes;
  }

  protected abstract String getSeparator();

  @Override
  protected boolean isEquivalentToWithSameClass(JSType type, ProcessingContext context, boolean allowResolve) {
    List<JSType> other = ((JSUnionOrIntersectionType)type).myTypes;
    return myTypes.size() == other.size() && new HashSet<>(myTypes).equals(new HashSet<>(other));
  }

  @Override
  protected int hashCodeImpl() {
    return new HashSet<>(myTypes).hashCode();
  }

  @Override
  protected void buildTypeTextImpl(TypeTextFormat format, JSTypeTextBuilder builder) {
    for (int i = 0; i < myTypes.size(); i++) {
      if (i > 0) builder.append(getSeparator());
      builder.append(myTypes.get(i), format);
    }
  }

  @Override
  public void acceptChildren(JSRecursiveTypeVisitor visitor) {
    for (JSType type : myTypes) type.accept(visitor);
  }
}
