// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi.stubs;

import com.intellij.psi.PsiElement;

/** The name of a stub index, with the types of its keys and of the PSI it finds. */
public final class StubIndexKey<K, Psi extends PsiElement> {
  private final String myName;

  private StubIndexKey(String name) {
    myName = name;
  }

  public static <K, Psi extends PsiElement> StubIndexKey<K, Psi> createIndexKey(String name) {
    return new StubIndexKey<>(name);
  }

  public String getName() {
    return myName;
  }

  @Override
  public String toString() {
    return myName;
  }
}
