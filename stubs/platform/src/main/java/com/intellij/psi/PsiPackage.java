// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi;

import com.intellij.psi.search.GlobalSearchScope;

/** A Java package. */
public interface PsiPackage extends PsiQualifiedNamedElement {
  PsiDirectory[] getDirectories(GlobalSearchScope scope);

  default PsiClass[] getClasses() {
    // Always empty in this stub; IntelliJ lists the package's classes.
    return PsiClass.EMPTY_ARRAY;
  }

  default PsiPackage[] getSubPackages() {
    return new PsiPackage[0];
  }
}
