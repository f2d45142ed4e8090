// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi.stubs;

import com.intellij.psi.PsiElement;

import java.util.List;

/** A node of a file's stub tree: the part of the PSI that indexes and other files read without parsing. */
public interface StubElement<T extends PsiElement> {
  StubElement<?> getParentStub();

  List<StubElement> getChildrenStubs();

  /** The PSI of this stub, made from it when it has none yet. */
  T getPsi();

  IStubElementType<?, ?> getStubType();

  /** The nearest ancestor stub whose PSI is of the class. */
  default <E extends PsiElement> E getParentStubOfType(Class<E> parentClass) {
    for (StubElement<?> parent = getParentStub(); parent != null; parent = parent.getParentStub()) {
      PsiElement psi = parent.getPsi();
      if (parentClass.isInstance(psi)) return parentClass.cast(psi);
    }
    return null;
  }

  /** The PSI of the child stubs of the types. */
  default <E extends PsiElement> E[] getChildrenByType(com.intellij.psi.tree.TokenSet types, com.intellij.util.ArrayFactory<? extends E> factory) {
    List<E> result = new java.util.ArrayList<>();
    for (StubElement<?> child : (List<StubElement<?>>)(List<?>)getChildrenStubs()) {
      if (types.contains(child.getStubType())) {
        @SuppressWarnings("unchecked") E psi = (E)child.getPsi();
        result.add(psi);
      }
    }
    return result.toArray(factory.create(result.size()));
  }
}
