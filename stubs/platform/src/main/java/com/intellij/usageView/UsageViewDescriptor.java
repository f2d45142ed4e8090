// Stand-in of the host's API, written from this project's callers.
package com.intellij.usageView;

import com.intellij.psi.PsiElement;

/** What the usage view of a refactoring shows: the elements refactored and the headers. */
public interface UsageViewDescriptor {
  PsiElement[] getElements();

  String getProcessedElementsHeader();

  default String getCodeReferencesText(int usagesCount, int filesCount) {
    return usagesCount + " usages in " + filesCount + " files";
  }
}
