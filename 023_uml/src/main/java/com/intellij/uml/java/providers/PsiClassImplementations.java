package com.intellij.uml.java.providers;

import com.intellij.diagram.DiagramElementsProvider;
import com.intellij.psi.PsiElement;

/** Offers the implementations and subclasses of a class to be added to its diagram. */
public final class PsiClassImplementations implements DiagramElementsProvider<PsiElement> {
}
