// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/** A tuple type {@code [A, B?]}: the types of the elements by position; those from the first optional one on may be left out. */
public class JSTupleTypeImpl extends JSTypeBaseImpl implements JSTupleType, JSType.CompositeStructure {
  private final List<JSType> myTypes;
  private final List<String> myNames;
  private final boolean myExplicitlyDeclared;
  private final int myFirstOptional;
  private final boolean myReadonly;

  public JSTupleTypeImpl(JSTypeSource source, List<? extends JSType> types, List<String> names, boolean explicitlyDeclared,
                         int firstOptional, boolean readonly) {
    super(source);
    myTypes = new ArrayList<>(types);
    myNames = names == null ? List.of() : names;
    myExplicitlyDeclared = explicitlyDeclared;
    myFirstOptional = firstOptional;
    myReadonly = readonly;
  }

  @Override
  public List<JSType> getTypes() {
    return myTypes;
  }

  @Override
  public List<String> getNames() {
    return myNames;
  }

  @Override
  public JSType getTypeByIndex(int index) {
    return hasTypeByIndex(index) ? myTypes.get(index) : null;
  }

  @Override
  public boolean hasTypeByIndex(int index) {
    return index >= 0 && index < myTypes.size();
  }

  @Override
  public int getMaxLength() {
    return myTypes.size();
  }

  @Override
  public int getOptionalStart() {
    return myFirstOptional;
  }

  @Override
  public boolean isReadonly() {
    return myReadonly;
  }

  /** A tuple declared as such does not widen to an array. */
  @Override
  public boolean allowWidening() {
    return !myExplicitlyDeclared;
  }

  /** The array of the union of the element types. */
  @Override
  public JSType toArrayType(boolean readonly) {
    // The readonly argument is ignored in this stub, so the result is always a plain array type;
    // in TypeScript a readonly tuple such as readonly [string, number] widens to readonly (string
    // | number)[].
    return new JSArrayTypeImpl(JSCompositeTypeImpl.createUnion(getSource(), myTypes), getSource());
  }

  @Override
  protected JSType copyWithNewSource(JSTypeSource source) {
    return new JSTupleTypeImpl(source, myTypes, myNames, myExplicitlyDeclared, myFirstOptional, myReadonly);
  }

  @Override
  protected JSType copyTypeHierarchy(Function<? super JSType, ? extends JSType> childTransform) {
    List<JSType> types = new ArrayList<>();
    boolean changed = false;
    for (JSType type : myTypes) {
      JSType newType = type == null ? null : type.transformTypeHierarchy(childTransform);
      changed |= newType != type;
      types.add(newType);
    }
    return changed ? new JSTupleTypeImpl(getSource(), types, myNames, myExplicitlyDeclared, myFirstOptional, myReadonly) : this;
  }

  @Override
  protected boolean isEquivalentToWithSameClass(JSType type, ProcessingContext context, boolean allowResolve) {
    JSTupleTypeImpl other = (JSTupleTypeImpl)type;
    return myFirstOptional == other.myFirstOptional && myReadonly == other.myReadonly && myTypes.equals(other.myTypes);
  }

  @Override
  protected int hashCodeImpl() {
    return Objects.hash(myTypes, myFirstOptional, myReadonly);
  }

  @Override
  protected void buildTypeTextImpl(TypeTextFormat format, JSTypeTextBuilder builder) {
    if (myReadonly) builder.append("readonly ");
    builder.append("[");
    for (int i = 0; i < myTypes.size(); i++) {
      if (i > 0) builder.append(", ");
      if (myTypes.get(i) == null) builder.append("any");
      else builder.append(myTypes.get(i), format);
      if (myFirstOptional >= 0 && i >= myFirstOptional) builder.append("?");
    }
    builder.append("]");
  }

  @Override
  public void acceptChildren(JSRecursiveTypeVisitor visitor) {
    for (JSType type : myTypes) if (type != null) type.accept(visitor);
  }
}
