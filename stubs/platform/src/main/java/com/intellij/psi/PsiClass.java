// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi;

/** A class, interface, enum or record; members are by default the children of their kind. */
public interface PsiClass extends PsiDocCommentOwner, PsiQualifiedNamedElement {
  PsiClass[] EMPTY_ARRAY = new PsiClass[0];

  default boolean isInterface() {
    return false;
  }

  default boolean isEnum() {
    return false;
  }

  default boolean isRecord() {
    return false;
  }

  default PsiField[] getFields() {
    return children(PsiField.class).toArray(PsiField.EMPTY_ARRAY);
  }

  default PsiMethod[] getMethods() {
    return children(PsiMethod.class).toArray(PsiMethod.EMPTY_ARRAY);
  }

  default PsiMethod[] getConstructors() {
    return children(PsiMethod.class).stream().filter(PsiMethod::isConstructor).toArray(PsiMethod[]::new);
  }

  default PsiClass[] getInnerClasses() {
    return children(PsiClass.class).toArray(EMPTY_ARRAY);
  }

  default PsiTypeParameterList getTypeParameterList() {
    return null;
  }

  /**
   * Null here, and getInterfaces is always empty; the platform resolves the declared superclass
   * (java.lang.Object when none is declared) and the interfaces.
   */
  default PsiClass getSuperClass() {
    return null;
  }

  default PsiClass[] getInterfaces() {
    return EMPTY_ARRAY;
  }

  default PsiReferenceList getExtendsList() {
    return null;
  }

  default PsiReferenceList getImplementsList() {
    return null;
  }

  private <T> java.util.List<T> children(Class<T> aClass) {
    java.util.List<T> result = new java.util.ArrayList<>();
    for (PsiElement child : getChildren()) if (aClass.isInstance(child)) result.add(aClass.cast(child));
    return result;
  }
}
