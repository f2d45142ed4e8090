package com.jetbrains.php.lang.annotator;

import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.lang.annotation.Annotator;
import com.intellij.psi.PsiElement;

/** The PHP annotator: each element the highlighting pass reaches goes through {@link PhpAnnotatorVisitor}. */
public class PhpAnnotator implements Annotator {
  @Override
  public void annotate(PsiElement element, AnnotationHolder holder) {
    // A new visitor is made for each element, bound to that element's holder.
    element.accept(new PhpAnnotatorVisitor(holder));
  }
}
