// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.annotation;

import com.intellij.psi.PsiElement;

/**
 * Annotates elements of a file as the host's highlighting pass walks it (registered as {@code com.intellij.annotator}
 * for a language): errors, warnings and extra colouring go to the holder.
 */
public interface Annotator {
  void annotate(PsiElement element, AnnotationHolder holder);
}
