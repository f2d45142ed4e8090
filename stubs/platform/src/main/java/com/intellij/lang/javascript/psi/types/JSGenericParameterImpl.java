// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;

/** A generic parameter {@code T} used as a type, with its optional constraint. */
public class JSGenericParameterImpl extends JSTypeBaseImpl implements JSGenericParameterType, JSType.CompositeStructure {
  private final JSTypeSubstitutor.JSTypeGenericId myId;
  private final JSGenericState myState;
  private final JSType myConstraint;

  public JSGenericParameterImpl(JSTypeSubstitutor.JSTypeGenericId id, JSTypeSource source, JSGenericState state, JSType constraint) {
    super(source);
    myId = id;
    myState = state;
    myConstraint = constraint;
  }

  public JSGenericParameterImpl(String name, JSTypeSource source, JSType constraint) {
    this(new JSTypeSubstitutor.StringGenericId(name), source, JSGenericState.NON, constraint);
  }

  @Override
  public JSTypeSubstitutor.JSTypeGenericId getGenericId() {
    return myId;
  }

  @Override
  public JSType getConstraintType() {
    return myConstraint;
  }

  /** Whether the parameter is being inferred from the arguments it is applied to. */
  public boolean isApplying() {
    return myState == JSGenericState.APPLYING;
  }

  @Override
  protected JSType copyWithNewSource(JSTypeSource source) {
    return new JSGenericParameterImpl(myId, source, myState, myConstraint);
  }

  @Override
  protected JSType copyTypeHierarchy(Function<? super JSType, ? extends JSType> childTransform) {
    JSType constraint = myConstraint == null ? null : myConstraint.transformTypeHierarchy(childTransform);
    return constraint == myConstraint ? this : new JSGenericParameterImpl(myId, getSource(), myState, constraint);
  }

  @Override
  protected boolean isEquivalentToWithSameClass(JSType type, ProcessingContext context, boolean allowResolve) {
    return myId.equals(((JSGenericParameterImpl)type).myId);
  }

  @Override
  protected int hashCodeImpl() {
    return myId.hashCode();
  }

  @Override
  protected void buildTypeTextImpl(TypeTextFormat format, JSTypeTextBuilder builder) {
    builder.append(String.valueOf(myId));
  }

  @Override
  public void acceptChildren(JSRecursiveTypeVisitor visitor) {
    if (myConstraint != null) myConstraint.accept(visitor);
  }

  @Override
  public String getResolvedTypeText() {
    return String.valueOf(myId) + (myConstraint == null ? "" : " extends " + myConstraint.getResolvedTypeText());
  }
}
