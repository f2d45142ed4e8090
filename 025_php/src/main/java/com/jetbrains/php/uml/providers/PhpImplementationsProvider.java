package com.jetbrains.php.uml.providers;

import com.intellij.diagram.DiagramElementsProvider;
import com.intellij.psi.PsiElement;

/** Offers the subclasses and implementations of a PHP class to be added to its diagram. */
public final class PhpImplementationsProvider implements DiagramElementsProvider<PsiElement> {
}
