/*
 * Stands in as a PsiMethod for the implicit constructor of a class that declares none, so it can
 * be shown like a declared one. Name, parent, containing class and language all come from the
 * wrapped class. The element has no syntax node and is not physical, and its text is the class
 * name followed by "()".
 */
package com.intellij.uml.java.utils;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiModifier;
import com.intellij.psi.PsiType;

import org.jetbrains.annotations.NotNull;

/**
 * The constructor that Java gives a class declaring none: no parameters, and the access of its class
 * (public, protected or private; package-local otherwise).
 */
public final class JavaDefaultParameterlessConstructor implements com.intellij.psi.PsiMethod {
  @NotNull private final PsiClass myClass;

  public JavaDefaultParameterlessConstructor(@NotNull PsiClass aClass) {
    myClass = aClass;
  }

  @Override
  public String getName() {
    return myClass.getName();
  }

  @Override
  public PsiType getReturnType() {
    // Null is the PsiMethod answer for a method with no return type, which is what a constructor
    // has.
    return null;
  }

  @Override
  public boolean isConstructor() {
    return true;
  }

  @Override
  public PsiClass getContainingClass() {
    return myClass;
  }

  @Override
  public boolean hasModifierProperty(String name) {
    // Only the three access keywords are passed on to the class, so static, final or abstract
    // always give false. A class with none of the three answers false to all of them, which reads
    // as package-local access.
    boolean access = PsiModifier.PUBLIC.equals(name) || PsiModifier.PROTECTED.equals(name) || PsiModifier.PRIVATE.equals(name);
    return access && myClass.hasModifierProperty(name);
  }

  @Override
  public boolean isDeprecated() {
    return false;
  }

  @Override
  public boolean isPhysical() {
    return false;
  }

  @Override
  public ASTNode getNode() {
    return null;
  }

  @Override
  public String getText() {
    return getName() + "()";
  }

  @Override
  public PsiElement getParent() {
    return myClass;
  }

  @Override
  public com.intellij.lang.Language getLanguage() {
    return myClass.getLanguage();
  }
}
