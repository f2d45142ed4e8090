// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi.stubs;

/** Takes the keys under which a stub is found in the stub indexes. */
public interface IndexSink {
  <Psi extends com.intellij.psi.PsiElement, K> void occurrence(StubIndexKey<K, Psi> indexKey, K value);
}
