// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubBase;
import com.intellij.psi.stubs.StubElement;

/** A stub made from its PSI, which it keeps. */
public class JSStubBase<P extends PsiElement> extends StubBase<P> {
  public JSStubBase(P psi, StubElement parent, IStubElementType elementType) {
    super(parent, elementType);
    setPsi(psi);
  }
}
