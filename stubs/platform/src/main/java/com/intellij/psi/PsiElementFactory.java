// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi;

import com.intellij.util.IncorrectOperationException;

/** Makes Java elements from text; the stand-in host has no Java parser, so it makes none. */
public class PsiElementFactory {
  public PsiMethod createMethodFromText(String text, PsiElement context) throws IncorrectOperationException {
    throw new IncorrectOperationException("The stand-in host cannot parse Java: " + text);
  }

  public PsiField createFieldFromText(String text, PsiElement context) throws IncorrectOperationException {
    throw new IncorrectOperationException("The stand-in host cannot parse Java: " + text);
  }
}
