package com.intellij.uml.java;

import com.intellij.diagram.extras.UmlNodeHighlighter;
import com.intellij.psi.PsiElement;

/** Highlights the classes related to the selected ones on a Java class diagram. */
final class JavaUmlNodeHighlighter implements UmlNodeHighlighter<PsiElement> {
}
