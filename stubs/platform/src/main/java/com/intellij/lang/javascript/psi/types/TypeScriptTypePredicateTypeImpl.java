// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;

import java.util.Objects;

/** The return type of a type guard, {@code x is T}: a boolean that tells the parameter is of the type. */
public class TypeScriptTypePredicateTypeImpl extends JSTypeBaseImpl {
  private final String myParameterName;
  private final JSType myGuardType;

  public TypeScriptTypePredicateTypeImpl(JSTypeSource source, String parameterName, JSType guardType) {
    super(source);
    myParameterName = parameterName;
    myGuardType = guardType;
  }

  @Override
  protected JSType copyWithNewSource(JSTypeSource source) {
    return new TypeScriptTypePredicateTypeImpl(source, myParameterName, myGuardType);
  }

  @Override
  protected JSType copyTypeHierarchy(Function<? super JSType, ? extends JSType> childTransform) {
    JSType guardType = myGuardType.transformTypeHierarchy(childTransform);
    return guardType == myGuardType ? this : new TypeScriptTypePredicateTypeImpl(getSource(), myParameterName, guardType);
  }

  @Override
  protected boolean isEquivalentToWithSameClass(JSType type, ProcessingContext context, boolean allowResolve) {
    TypeScriptTypePredicateTypeImpl other = (TypeScriptTypePredicateTypeImpl)type;
    return myParameterName.equals(other.myParameterName) && myGuardType.equals(other.myGuardType);
  }

  @Override
  protected int hashCodeImpl() {
    return Objects.hash(myParameterName, myGuardType);
  }

  @Override
  protected void buildTypeTextImpl(TypeTextFormat format, JSTypeTextBuilder builder) {
    builder.append(myParameterName).append(" is ").append(myGuardType, format);
  }
}
