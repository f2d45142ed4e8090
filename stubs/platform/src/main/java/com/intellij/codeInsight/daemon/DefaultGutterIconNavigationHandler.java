// Stand-in of the host's API, written from this project's callers.
package com.intellij.codeInsight.daemon;

import com.intellij.psi.NavigatablePsiElement;
import com.intellij.psi.PsiElement;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A click on the gutter icon goes to the one target, or offers a list of the targets under the title to choose from.
 * The stand-in host has no list popup, so with several targets nothing is opened.
 */
public class DefaultGutterIconNavigationHandler<T extends PsiElement> implements GutterIconNavigationHandler<T> {
  private final List<NavigatablePsiElement> myReferences;
  private final String myTitle;

  public DefaultGutterIconNavigationHandler(Collection<? extends NavigatablePsiElement> references, String title) {
    myReferences = new ArrayList<>(references);
    myTitle = title;
  }

  public List<NavigatablePsiElement> getReferences() {
    return myReferences;
  }

  public String getTitle() {
    return myTitle;
  }

  @Override
  public void navigate(MouseEvent e, T elt) {
    if (myReferences.size() == 1) myReferences.get(0).navigate(true);
  }
}
