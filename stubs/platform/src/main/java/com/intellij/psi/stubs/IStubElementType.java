// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi.stubs;

import com.intellij.lang.Language;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;

import java.io.IOException;

/** The type of a tree node that is kept in stubs: it makes the stub from the PSI and back, and writes and reads it. */
public abstract class IStubElementType<StubT extends StubElement<?>, PsiT extends PsiElement> extends IElementType {
  protected IStubElementType(String debugName, Language language) {
    super(debugName, language);
  }

  public abstract PsiT createPsi(StubT stub);

  public abstract StubT createStub(PsiT psi, StubElement<? extends PsiElement> parentStub);

  public abstract void serialize(StubT stub, StubOutputStream dataStream) throws IOException;

  public abstract StubT deserialize(StubInputStream dataStream, StubElement parentStub) throws IOException;

  /** Records the stub in the stub indexes. */
  public abstract void indexStub(StubT stub, IndexSink sink);

  /** Whether the node gets a stub; every node of the type does unless the type says otherwise. */
  public boolean shouldCreateStub(com.intellij.lang.ASTNode node) {
    return true;
  }

  public String getExternalId() {
    return getLanguage().getID().toLowerCase() + "." + getDebugName();
  }
}
