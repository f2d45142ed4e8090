// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi;

/** The parameters of a method. */
public interface PsiParameterList extends PsiElement {
  PsiParameter[] getParameters();

  default int getParametersCount() {
    return getParameters().length;
  }

  /** A list of the given parameters. */
  static PsiParameterList of(PsiElement parent, PsiParameter... parameters) {
    return new PsiParameterList() {
      @Override public PsiParameter[] getParameters() { return parameters; }
      @Override public com.intellij.lang.ASTNode getNode() { return null; }
      @Override public String getText() {
        return java.util.Arrays.stream(parameters).map(PsiElement::getText).collect(java.util.stream.Collectors.joining(", ", "(", ")"));
      }
      @Override public PsiElement getParent() { return parent; }
    };
  }
}
