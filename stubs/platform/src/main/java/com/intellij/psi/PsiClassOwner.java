// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi;

/** A file that declares classes. */
public interface PsiClassOwner extends PsiFile {
  PsiClass[] getClasses();

  String getPackageName();
}
