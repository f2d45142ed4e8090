// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.ecmascript6.psi;

import com.intellij.lang.javascript.psi.JSNamedElement;
import com.intellij.psi.PsiElement;

/** The exported name {@code b} of {@code export {a as b}}. */
public interface ES6ExportSpecifierAlias extends JSNamedElement {
  /** The element the exported name stands for. */
  PsiElement findAliasedElement();
}
