// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi;

import com.intellij.psi.stubs.StubElement;

/** PSI that may stand on a stub instead of a parsed tree. */
public interface StubBasedPsiElement<Stub extends StubElement> extends PsiElement {
  Stub getStub();
}
