// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSFunctionType;
import com.intellij.lang.javascript.psi.JSParameterTypeDecorator;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

/** A function type {@code (a: A, b?: B) => R}. */
public class JSFunctionTypeImpl extends JSTypeBaseImpl implements JSFunctionType, JSType.CompositeStructure {
  private final List<JSParameterTypeDecorator> myParameters;
  private final JSType myThisType;
  private final JSType myReturnType;

  public JSFunctionTypeImpl(JSTypeSource source, List<? extends JSParameterTypeDecorator> parameters, JSType thisType, JSType returnType) {
    super(source);
    myParameters = new ArrayList<>(parameters);
    myThisType = thisType;
    myReturnType = returnType;
  }

  public JSFunctionTypeImpl(JSTypeSource source, List<? extends JSParameterTypeDecorator> parameters, JSType returnType) {
    this(source, parameters, null, returnType);
  }

  @Override
  public List<JSParameterTypeDecorator> getParameters() {
    return myParameters;
  }

  @Override
  public JSType getReturnType() {
    return myReturnType;
  }

  @Override
  public JSType getThisType() {
    return myThisType;
  }

  @Override
  public JSFunctionType copyWithReturnType(JSType returnType) {
    return new JSFunctionTypeImpl(getSource(), myParameters, myThisType, returnType);
  }

  /**
   * This stub keeps no generic parameters, so a function type here never reports generic
   * arguments. The platform's function type reports them when it declares type parameters.
   */
  @Override
  public boolean hasGenericArguments() {
    return false;
  }

  @Override
  protected Stream<JSType> getFunctionTypesImpl(ProcessingContext processingContext, boolean newCallSignatures) {
    return Stream.of(this);
  }

  @Override
  protected JSType copyWithNewSource(JSTypeSource source) {
    return new JSFunctionTypeImpl(source, myParameters, myThisType, myReturnType);
  }

  protected List<JSParameterTypeDecorator> transformParameters(Function<? super JSType, ? extends JSType> childTransform) {
    List<JSParameterTypeDecorator> parameters = new ArrayList<>();
    boolean changed = false;
    for (JSParameterTypeDecorator parameter : myParameters) {
      JSType type = parameter.getSimpleType();
      JSType newType = type == null ? null : type.transformTypeHierarchy(childTransform);
      if (newType != type) {
        changed = true;
        parameters.add(new JSParameterTypeDecoratorImpl(parameter.getName(), newType, parameter.isOptional(), parameter.isRest(), true));
      }
      else {
        parameters.add(parameter);
      }
    }
    return changed ? parameters : myParameters;
  }

  @Override
  protected JSType copyTypeHierarchy(Function<? super JSType, ? extends JSType> childTransform) {
    List<JSParameterTypeDecorator> parameters = transformParameters(childTransform);
    JSType returnType = myReturnType == null ? null : myReturnType.transformTypeHierarchy(childTransform);
    if (parameters == myParameters && returnType == myReturnType) return this;
    return new JSFunctionTypeImpl(getSource(), parameters, myThisType, returnType);
  }

  @Override
  protected boolean isEquivalentToWithSameClass(JSType type, ProcessingContext context, boolean allowResolve) {
    JSFunctionTypeImpl other = (JSFunctionTypeImpl)type;
    return myParameters.equals(other.myParameters) && Objects.equals(myReturnType, other.myReturnType);
  }

  @Override
  protected int hashCodeImpl() {
    return Objects.hash(myParameters, myReturnType);
  }

  @Override
  protected void buildTypeTextImpl(TypeTextFormat format, JSTypeTextBuilder builder) {
    builder.append("(");
    for (int i = 0; i < myParameters.size(); i++) {
      JSParameterTypeDecorator parameter = myParameters.get(i);
      if (i > 0) builder.append(", ");
      if (parameter.isRest()) builder.append("...");
      builder.append(parameter.getName() == null ? "p" + i : parameter.getName());
      if (parameter.isOptional()) builder.append("?");
      builder.append(": ");
      if (parameter.getSimpleType() == null) builder.append("any");
      else builder.append(parameter.getSimpleType(), format);
    }
    builder.append(") => ");
    if (myReturnType == null) builder.append("void");
    else builder.append(myReturnType, format);
  }

  @Override
  public void acceptChildren(JSRecursiveTypeVisitor visitor) {
    for (JSParameterTypeDecorator parameter : myParameters) if (parameter.getSimpleType() != null) parameter.getSimpleType().accept(visitor);
    if (myReturnType != null) myReturnType.accept(visitor);
  }
}
