// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.psi.PsiElement;

/** Tells which declarations may be offered at a place: those of other elements than the place itself. */
public class JSCompletionPlaceFilter {
  private final PsiElement myPlace;

  protected JSCompletionPlaceFilter(PsiElement place) {
    myPlace = place;
  }

  public static JSCompletionPlaceFilter forPlace(PsiElement place) {
    return new JSCompletionPlaceFilter(place);
  }

  public boolean isAcceptable(JSPsiElementBase element) {
    return element != myPlace && element.getName() != null;
  }
}
