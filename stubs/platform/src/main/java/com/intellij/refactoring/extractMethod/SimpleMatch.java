// Stand-in of the host's API, written from this project's callers.
package com.intellij.refactoring.extractMethod;

import com.intellij.psi.PsiElement;

import java.util.LinkedHashMap;
import java.util.Map;

/** A duplicate of an extracted fragment: its first and last element, and the arguments it passes for the parameters. */
public class SimpleMatch {
  private final PsiElement myStartElement;
  private final PsiElement myEndElement;
  private final Map<String, String> myChangedParameters = new LinkedHashMap<>();

  public SimpleMatch(PsiElement start, PsiElement end) {
    myStartElement = start;
    myEndElement = end;
  }

  public PsiElement getStartElement() {
    return myStartElement;
  }

  public PsiElement getEndElement() {
    return myEndElement;
  }

  /** The text the duplicate has where the fragment has each parameter. */
  public Map<String, String> getChangedParameters() {
    return myChangedParameters;
  }
}
