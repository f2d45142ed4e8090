// Stand-in of the host's API, written from this project's callers.
package com.intellij.refactoring.rename;

import com.intellij.psi.PsiReference;

/** A reference that can be made to point at another element. */
public interface BindablePsiReference extends PsiReference {
}
