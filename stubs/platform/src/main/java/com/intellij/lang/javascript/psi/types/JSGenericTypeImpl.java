// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeSubstitutionContext;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/** A generic type applied to arguments, as {@code Promise<string>}. */
public class JSGenericTypeImpl extends JSTypeBaseImpl implements JSType.CompositeStructure {
  private final JSType myType;
  private final List<JSType> myArguments;

  public JSGenericTypeImpl(JSTypeSource source, JSType type, List<? extends JSType> arguments) {
    super(source);
    myType = type;
    myArguments = new ArrayList<>(arguments);
  }

  public JSGenericTypeImpl(JSTypeSource source, JSType type, JSType... arguments) {
    this(source, type, Arrays.asList(arguments));
  }

  /** Whether the type is an ActionScript {@code Vector.<T>}. */
  public static boolean isGenericActionScriptVectorType(JSType type) {
    return type instanceof JSGenericTypeImpl && JSNamedType.isNamedTypeWithName(((JSGenericTypeImpl)type).getType(), "Vector");
  }

  public JSType getType() {
    return myType;
  }

  public List<JSType> getArguments() {
    return myArguments;
  }

  @Override
  protected JSType copyWithNewSource(JSTypeSource source) {
    return new JSGenericTypeImpl(source, myType, myArguments);
  }

  @Override
  protected JSType copyTypeHierarchy(Function<? super JSType, ? extends JSType> childTransform) {
    JSType type = myType.transformTypeHierarchy(childTransform);
    List<JSType> arguments = new ArrayList<>();
    boolean changed = type != myType;
    for (JSType argument : myArguments) {
      JSType newArgument = argument.transformTypeHierarchy(childTransform);
      changed |= newArgument != argument;
      arguments.add(newArgument);
    }
    return changed ? new JSGenericTypeImpl(getSource(), type, arguments) : this;
  }

  @Override
  protected JSType substituteImpl(JSTypeSubstitutionContext context) {
    List<JSType> arguments = new ArrayList<>();
    boolean changed = false;
    for (JSType argument : myArguments) {
      JSType newArgument = context.substituteNested(argument);
      if (newArgument == null) newArgument = JSAnyType.get(getSource());
      changed |= newArgument != argument;
      arguments.add(newArgument);
    }
    return changed ? new JSGenericTypeImpl(getSource(), myType, arguments) : this;
  }

  @Override
  protected boolean isEquivalentToWithSameClass(JSType type, ProcessingContext context, boolean allowResolve) {
    JSGenericTypeImpl other = (JSGenericTypeImpl)type;
    return myType.isEquivalentTo(other.myType, context, allowResolve) && areEquivalent(myArguments, other.myArguments, context, allowResolve);
  }

  @Override
  protected int hashCodeImpl() {
    return Objects.hash(myType, myArguments);
  }

  @Override
  protected void buildTypeTextImpl(TypeTextFormat format, JSTypeTextBuilder builder) {
    builder.append(myType, format).append("<");
    for (int i = 0; i < myArguments.size(); i++) {
      if (i > 0) builder.append(", ");
      builder.append(myArguments.get(i), format);
    }
    builder.append(">");
  }

  @Override
  public void acceptChildren(JSRecursiveTypeVisitor visitor) {
    myType.accept(visitor);
    for (JSType argument : myArguments) argument.accept(visitor);
  }
}
