// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.psi.PsiElement;

/** A declaration made by code rather than written: a property of an inferred record, a framework symbol. */
public interface JSImplicitElement extends JSPsiElementBase {
  /** What kind of declaration the element stands for. */
  enum Type {
    Class, Function, Method, Property, Variable, Tag
  }

  /** How the element ranks among completion variants. */
  enum Property {
    MinorImportance, Constructor, Static
  }

  /** The element's type, written as text; null when unknown. */
  String getTypeString();

  Type getType();

  /** A string a framework attaches to the element; null when none. */
  default String getUserString() {
    return null;
  }

  @Override
  default boolean isExported() {
    return false;
  }

  @Override
  default PsiElement setName(String name) {
    throw new UnsupportedOperationException("An implicit element is not written and cannot be renamed: " + getName());
  }

  /** An implicit element has no tree of its own. */
  @Override
  default ASTNode getNode() {
    return null;
  }

  @Override
  default String getText() {
    return getName();
  }
}
