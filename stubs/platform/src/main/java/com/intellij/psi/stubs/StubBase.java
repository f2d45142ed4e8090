// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi.stubs;

import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.List;

/** A stub that adds itself to its parent's children. */
public abstract class StubBase<T extends PsiElement> implements StubElement<T> {
  private final StubElement<?> myParent;
  private final IStubElementType<?, ?> myElementType;
  private final List<StubElement> myChildren = new ArrayList<>();
  private T myPsi;

  protected StubBase(StubElement parent, IStubElementType elementType) {
    myParent = parent;
    myElementType = elementType;
    if (parent instanceof StubBase) ((StubBase<?>)parent).myChildren.add(this);
  }

  @Override
  public StubElement<?> getParentStub() {
    return myParent;
  }

  @Override
  public List<StubElement> getChildrenStubs() {
    return myChildren;
  }

  @Override
  public IStubElementType<?, ?> getStubType() {
    return myElementType;
  }

  public void setPsi(T psi) {
    myPsi = psi;
  }

  @Override
  @SuppressWarnings({"unchecked", "rawtypes"})
  public T getPsi() {
    if (myPsi == null) myPsi = (T)((IStubElementType)myElementType).createPsi(this);
    return myPsi;
  }
}
