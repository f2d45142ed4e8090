// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi;

/** The type of a class, possibly with type arguments. */
public abstract class PsiClassType extends PsiType {
  /** The class, or null when it is not found. */
  public abstract PsiClass resolve();

  public PsiType[] getParameters() {
    // Always empty here; IntelliJ returns the type arguments.
    return new PsiType[0];
  }

  @Override
  public <A> A accept(PsiTypeVisitor<A> visitor) {
    return visitor.visitClassType(this);
  }
}
