package com.intellij.uml.java.providers;

import com.intellij.diagram.DiagramElementsProvider;
import com.intellij.psi.PsiElement;

/** Offers the superclasses and interfaces of a class to be added to its diagram. */
public final class PsiClassParents implements DiagramElementsProvider<PsiElement> {
}
