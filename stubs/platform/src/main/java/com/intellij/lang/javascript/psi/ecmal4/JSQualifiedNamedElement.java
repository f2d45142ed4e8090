// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.ecmal4;

import com.intellij.lang.javascript.psi.JSElementBase;
import com.intellij.lang.javascript.psi.JSNamedElement;

/** A declaration found by its qualified name. */
public interface JSQualifiedNamedElement extends JSNamedElement, JSElementBase {
  @Override
  String getQualifiedName();

  /** Whether the namespace of the element is written in its declaration, as {@code namespace a.b} does. */
  boolean isNamespaceExplicitlyDeclared();
}
