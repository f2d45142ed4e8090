// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi;

/** The module declaration of a module-info.java. */
public interface PsiJavaModule extends PsiNamedElement, PsiModifierListOwner {
  String MODULE_INFO_FILE = "module-info.java";

  Iterable<PsiRequiresStatement> getRequires();
}
