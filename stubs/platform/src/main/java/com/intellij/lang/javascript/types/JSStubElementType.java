// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.types;

import com.intellij.lang.javascript.JavascriptLanguage;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;

/**
 * The type of a JavaScript node kept in stubs. The stand-in host makes stubs only from PSI (to index a file), so a
 * stub always has its PSI, and stubs are not written to or read from storage.
 */
public abstract class JSStubElementType<S extends StubElement<?>, P extends PsiElement> extends IStubElementType<S, P> {
  protected JSStubElementType(String debugName) {
    super(debugName, JavascriptLanguage.INSTANCE);
  }

  @Override
  public P createPsi(S stub) {
    throw new UnsupportedOperationException("The stand-in host makes stubs from PSI only: " + this);
  }

  @Override
  public void serialize(S stub, StubOutputStream dataStream) {
    throw new UnsupportedOperationException("The stand-in host keeps no stub storage: " + this);
  }

  @Override
  public S deserialize(StubInputStream dataStream, StubElement parentStub) {
    throw new UnsupportedOperationException("The stand-in host keeps no stub storage: " + this);
  }
}
