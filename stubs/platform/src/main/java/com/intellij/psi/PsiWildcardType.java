// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi;

/** A wildcard type argument: {@code ? extends T} or {@code ? super T}. */
public final class PsiWildcardType extends PsiType {
  private final PsiType myBound;
  private final boolean myIsExtending;

  public PsiWildcardType(PsiType bound, boolean isExtending) {
    myBound = bound;
    myIsExtending = isExtending;
  }

  /** The type after {@code extends} or {@code super}. */
  public PsiType getBound() {
    return myBound;
  }

  @Override
  public String getPresentableText() {
    return (myIsExtending ? "? extends " : "? super ") + myBound.getPresentableText();
  }
}
