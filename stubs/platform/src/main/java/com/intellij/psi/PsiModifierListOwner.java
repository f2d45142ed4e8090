// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi;

/** An element that carries modifiers. */
public interface PsiModifierListOwner extends PsiElement {
  boolean hasModifierProperty(String name);

  /** The modifiers; the default list answers from hasModifierProperty. */
  default PsiModifierList getModifierList() {
    PsiModifierListOwner owner = this;
    return new PsiModifierList() {
      @Override public boolean hasModifierProperty(String name) { return owner.hasModifierProperty(name); }
      @Override public com.intellij.lang.ASTNode getNode() { return null; }
      // Empty text here; IntelliJ's holds the written modifiers.
      @Override public String getText() { return ""; }
      @Override public PsiElement getParent() { return owner; }
    };
  }

  /** Whether the element is annotated with the annotation of that qualified name; stand-in elements carry none unless they say so. */
  default boolean hasAnnotation(String qualifiedName) {
    return false;
  }
}
