package com.jetbrains.php.uml.providers;

import com.intellij.diagram.DiagramElementsProvider;
import com.intellij.psi.PsiElement;

/** Offers the superclasses, interfaces and traits of a PHP class to be added to its diagram. */
public final class PhpSupersProvider implements DiagramElementsProvider<PsiElement> {
}
