// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.typescript.resolve;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameter;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameterListOwner;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.resolve.JSGenericTypesEvaluator;
import com.intellij.lang.javascript.psi.types.JSGenericParameterImpl;
import com.intellij.lang.javascript.psi.types.JSGenericParameterType;
import com.intellij.lang.javascript.psi.types.JSGenericTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.lang.javascript.psi.types.JSTypeSubstitutor;

import java.util.ArrayList;
import java.util.List;

/** Works out the generic arguments of TypeScript declarations. */
public class TypeScriptGenericTypesEvaluator extends JSGenericTypesEvaluator {
  /** The type a type parameter stands for inside its declaration. */
  public static JSType buildGenericParameterDeclaration(TypeScriptTypeParameter parameter) {
    TypeScriptType constraint = parameter.getTypeConstraint();
    return new JSGenericParameterImpl(parameter.getGenericId(), JSTypeSourceFactory.createTypeSource(parameter, true),
                                      JSGenericParameterType.JSGenericState.NON, constraint == null ? null : constraint.getJSType());
  }

  public static List<JSType> buildGenericParameters(TypeScriptTypeParameter[] parameters) {
    List<JSType> result = new ArrayList<>();
    for (TypeScriptTypeParameter parameter : parameters) result.add(buildGenericParameterDeclaration(parameter));
    return result;
  }

  /** The arguments for the owner's type parameters, in order; parameters without an argument are left out. */
  public static JSTypeSubstitutor getSubstitutorForTypeArguments(TypeScriptTypeParameterListOwner owner, List<JSType> arguments) {
    JSTypeSubstitutor substitutor = new JSTypeSubstitutor();
    TypeScriptTypeParameter[] parameters = owner.getTypeParameters();
    for (int i = 0; i < parameters.length && i < arguments.size(); i++) substitutor.put(parameters[i].getGenericId(), arguments.get(i));
    return substitutor;
  }

  public static JSTypeSubstitutor getSubstitutorForTypeArguments(TypeScriptTypeParameterListOwner owner, JSGenericTypeImpl type) {
    return getSubstitutorForTypeArguments(owner, type.getArguments());
  }

  /** The generic arguments a class passes to a super class or interface; none are known from the stand-in's lists. */
  public static JSTypeSubstitutor getTypeSubstitutorForExtendClass(JSClass jsClass, JSClass superClass) {
    return new JSTypeSubstitutor();
  }

  /**
   * The type a member of the parent class has in the surrounding class: the parent's generic parameters replaced by the
   * arguments the surrounding class passes to it (none are known from the stand-in's lists, so the type stays).
   */
  public static JSType processClassWithGenericArguments(JSClass surroundClass, List<JSType> arguments, JSClass parentClass, JSType typeInParentClass) {
    JSTypeSubstitutor substitutor = surroundClass == null || parentClass == null ? new JSTypeSubstitutor()
                                                                              : getTypeSubstitutorForExtendClass(surroundClass, parentClass);
    if (substitutor.isEmpty()) return typeInParentClass;
    return typeInParentClass.transformTypeHierarchy(type -> type instanceof JSGenericParameterType && substitutor.containsId(((JSGenericParameterType)type).getGenericId())
                                                            ? substitutor.get(((JSGenericParameterType)type).getGenericId()) : type);
  }
}
