/*
 * Passes a method's name, return type, modifiers, annotations, text and node through from the
 * wrapped method, but rebuilds its parameter list without one index and places the method in a
 * given class. getParameterList copies the delegate's parameters on each call, removes the hidden
 * one and wraps the rest in a new list tied to this method.
 */
package com.intellij.uml.java.utils;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiParameter;
import com.intellij.psi.PsiParameterList;
import com.intellij.psi.PsiType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A method as its source shows it: the compiled method without the parameter at one index (the
 * receiver of a DefaultImpls method, the continuation of a suspend function), in another class.
 */
public final class HidingParametersDelegatingMethod implements PsiMethod {
  @NotNull private final PsiMethod myDelegate;
  @NotNull private final PsiClass myContainingClass;
  private final int myHiddenIndex;

  public HidingParametersDelegatingMethod(@NotNull PsiMethod delegate, @NotNull PsiClass containingClass, int hiddenParameterIndex) {
    myDelegate = delegate;
    myContainingClass = containingClass;
    myHiddenIndex = hiddenParameterIndex;
  }

  @Override
  public PsiParameterList getParameterList() {
    // The list is copied into an ArrayList because the list from Arrays.asList has a fixed size
    // and cannot shrink.
    List<PsiParameter> shown = new ArrayList<>(Arrays.asList(myDelegate.getParameterList().getParameters()));
    // An index that is negative or past the end hides nothing. Example: parameters (a, b, c) with
    // index 0 show as (b, c), while index 5 leaves all three.
    if (myHiddenIndex >= 0 && myHiddenIndex < shown.size()) shown.remove(myHiddenIndex);
    return PsiParameterList.of(this, shown.toArray(PsiParameter.EMPTY_ARRAY));
  }

  @Override
  public PsiClass getContainingClass() {
    return myContainingClass;
  }

  @Override
  public String getName() {
    return myDelegate.getName();
  }

  @Override
  public PsiType getReturnType() {
    return myDelegate.getReturnType();
  }

  @Override
  public boolean isConstructor() {
    return myDelegate.isConstructor();
  }

  @Override
  public boolean hasModifierProperty(String name) {
    return myDelegate.hasModifierProperty(name);
  }

  @Override
  public boolean hasAnnotation(String qualifiedName) {
    return myDelegate.hasAnnotation(qualifiedName);
  }

  @Override
  public boolean isDeprecated() {
    return myDelegate.isDeprecated();
  }

  @Override
  public ASTNode getNode() {
    return myDelegate.getNode();
  }

  @Override
  public String getText() {
    return myDelegate.getText();
  }

  @Override
  public PsiElement getParent() {
    // The parent is the given class, matching getContainingClass, rather than the delegate's
    // parent. getText and getNode still show the delegate's full source, hidden parameter
    // included.
    return myContainingClass;
  }

  @Override
  public com.intellij.lang.Language getLanguage() {
    return myDelegate.getLanguage();
  }

  @Override
  public com.intellij.openapi.project.Project getProject() {
    return myDelegate.getProject();
  }
}
