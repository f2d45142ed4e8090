// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.ecmascript6.types;

import com.intellij.lang.javascript.psi.JSCallItem;
import com.intellij.lang.javascript.psi.JSFunctionType;
import com.intellij.lang.javascript.psi.JSParameterTypeDecorator;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.JSCompositeTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTypeSource;

import java.util.ArrayList;
import java.util.List;

/** Chooses the overloads of a function that fit the arguments of a call. */
public class JSTypeSignatureChooser {
  private final JSCallItem myCallItem;

  public JSTypeSignatureChooser(JSCallItem callItem) {
    myCallItem = callItem;
  }

  /** The function types among the candidates whose parameters take the call's arguments; all candidates when none does. */
  public List<JSType> resolveOverloadsWithApplying(List<? extends JSType> candidates, boolean applyGenerics) {
    List<JSType> fitting = new ArrayList<>();
    for (JSType candidate : candidates) {
      if (candidate instanceof JSFunctionType && fits((JSFunctionType)candidate)) fitting.add(candidate);
    }
    return fitting.isEmpty() ? new ArrayList<>(candidates) : fitting;
  }

  /** The return type of the first fitting overload; the union of all return types when none fits. */
  public JSType resolveOverloadsReturnTypeWithApplying(List<? extends JSType> candidates) {
    List<JSType> chosen = resolveOverloadsWithApplying(candidates, true);
    List<JSType> returnTypes = new ArrayList<>();
    for (JSType type : chosen) {
      if (type instanceof JSFunctionType && ((JSFunctionType)type).getReturnType() != null) returnTypes.add(((JSFunctionType)type).getReturnType());
    }
    if (returnTypes.isEmpty()) return null;
    return chosen.size() < candidates.size() ? returnTypes.get(0) : JSCompositeTypeImpl.createUnion(JSTypeSource.EMPTY, returnTypes);
  }

  private boolean fits(JSFunctionType function) {
    List<JSType> arguments = myCallItem.getArgumentTypes();
    List<JSParameterTypeDecorator> parameters = function.getParameters();
    for (int i = 0; i < parameters.size(); i++) {
      JSParameterTypeDecorator parameter = parameters.get(i);
      if (parameter.isRest()) return true;
      if (i >= arguments.size()) return parameter.isOptional();
      JSType parameterType = parameter.getSimpleType();
      if (parameterType != null && !parameterType.isDirectlyAssignableType(arguments.get(i), null)) return false;
    }
    return arguments.size() <= parameters.size();
  }
}
