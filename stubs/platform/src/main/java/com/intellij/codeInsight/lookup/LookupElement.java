// Stand-in of the host's API, written from this project's callers.
package com.intellij.codeInsight.lookup;

import java.util.Set;

public abstract class LookupElement {
  public static final LookupElement[] EMPTY_ARRAY = new LookupElement[0];

  public abstract String getLookupString();

  public Set<String> getAllLookupStrings() {
    return Set.of(getLookupString());
  }

  public Object getObject() {
    return this;
  }

  public void renderElement(LookupElementPresentation presentation) {
    presentation.setItemText(getLookupString());
  }

  public boolean isCaseSensitive() {
    return true;
  }

  @Override
  public String toString() {
    return getLookupString();
  }
}
