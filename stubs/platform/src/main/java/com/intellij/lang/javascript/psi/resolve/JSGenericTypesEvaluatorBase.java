// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.JSGenericTypeImpl;
import com.intellij.lang.javascript.psi.types.JSNamedType;
import com.intellij.lang.javascript.psi.types.JSTypeSubstitutor;
import com.intellij.psi.PsiElement;

/** Works out the generic arguments of types. */
public class JSGenericTypesEvaluatorBase {
  /** The arguments a generic type gives to the class of the qualified name, by parameter name; null when it names another class. */
  public static JSTypeSubstitutor findTypeArgumentsForClassInHierarchy(JSType type, JSQualifiedName name, PsiElement context) {
    if (!(type instanceof JSGenericTypeImpl) || name == null) return null;
    JSGenericTypeImpl genericType = (JSGenericTypeImpl)type;
    if (!JSNamedType.isNamedTypeWithName(genericType.getType(), name.getQualifiedName())) return null;
    java.util.List<String> parameters = com.intellij.lang.javascript.psi.stubs.JSGenericsIndex.findGenericParameters(name.getQualifiedName(), context.getContainingFile());
    if (parameters == null || parameters.size() != genericType.getArguments().size()) return null;
    java.util.Map<String, JSType> byName = new java.util.LinkedHashMap<>();
    for (int i = 0; i < parameters.size(); i++) byName.put(parameters.get(i), genericType.getArguments().get(i));
    return new JSTypeSubstitutor(byName);
  }
}
