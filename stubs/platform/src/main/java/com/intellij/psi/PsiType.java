// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi;

/** A Java type; the stand-in knows it by its text. */
public abstract class PsiType {
  public static final PsiType VOID = primitive("void");
  public static final PsiType INT = primitive("int");
  public static final PsiType BOOLEAN = primitive("boolean");

  /** The short text, e.g. {@code List<String>}. */
  public abstract String getPresentableText();

  /** The element type of nested arrays; the type itself for others. */
  public PsiType getDeepComponentType() {
    return this;
  }

  /** The full text, e.g. {@code java.util.List<java.lang.String>}. */
  public String getCanonicalText() {
    return getPresentableText();
  }

  /** Whether the type is annotated with the annotation of that qualified name; a plain type is not. */
  public boolean hasAnnotation(String qualifiedName) {
    // Always false in this stub; IntelliJ checks the type's own annotations.
    return false;
  }

  public <A> A accept(PsiTypeVisitor<A> visitor) {
    return visitor.visitType(this);
  }

  private static PsiType primitive(String name) {
    return new PsiType() {
      @Override
      public String getPresentableText() {
        return name;
      }
    };
  }

  @Override
  public String toString() {
    return "PsiType:" + getPresentableText();
  }
}
