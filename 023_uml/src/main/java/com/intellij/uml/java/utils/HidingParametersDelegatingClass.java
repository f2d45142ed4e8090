/*
 * Presents a delegate class whose methods are each wrapped so that one parameter index drops out
 * of their parameter lists. The name, qualified name, modifiers, node, text, parent and language
 * come straight from the delegate. Each wrapped method reports this wrapper, not the delegate, as
 * its containing class and parent.
 */
package com.intellij.uml.java.utils;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiMethod;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

/** A class whose methods hide the parameter at one index (see HidingParametersDelegatingMethod). */
public final class HidingParametersDelegatingClass implements PsiClass {
  @NotNull private final PsiClass myDelegate;
  private final int myHiddenIndex;

  public HidingParametersDelegatingClass(@NotNull PsiClass delegate, int hiddenParameterIndex) {
    myDelegate = delegate;
    myHiddenIndex = hiddenParameterIndex;
  }

  @Override
  public PsiMethod[] getMethods() {
    // New wrappers are built on every call, so two calls return arrays of distinct method objects.
    return Arrays.stream(myDelegate.getMethods())
      .map(m -> new HidingParametersDelegatingMethod(m, this, myHiddenIndex))
      .toArray(PsiMethod[]::new);
  }

  @Override
  public String getName() {
    return myDelegate.getName();
  }

  @Override
  public String getQualifiedName() {
    return myDelegate.getQualifiedName();
  }

  @Override
  public boolean hasModifierProperty(String name) {
    return myDelegate.hasModifierProperty(name);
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
    return myDelegate.getParent();
  }

  @Override
  public com.intellij.lang.Language getLanguage() {
    return myDelegate.getLanguage();
  }
}
