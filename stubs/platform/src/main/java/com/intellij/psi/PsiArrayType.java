// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi;

/** An array of a component type. */
public class PsiArrayType extends PsiType {
  private final PsiType myComponentType;

  /**
   * There is no equals here, so two arrays of one component type differ, unlike in the platform.
   */
  public PsiArrayType(PsiType componentType) {
    myComponentType = componentType;
  }

  public PsiType getComponentType() {
    return myComponentType;
  }

  @Override
  public PsiType getDeepComponentType() {
    return myComponentType.getDeepComponentType();
  }

  @Override
  public String getPresentableText() {
    return myComponentType.getPresentableText() + "[]";
  }

  @Override
  public <A> A accept(PsiTypeVisitor<A> visitor) {
    return visitor.visitArrayType(this);
  }
}
