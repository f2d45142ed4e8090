// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi.css;

import com.intellij.psi.PsiElement;

/** An at-rule of a stylesheet; its name keeps the leading "@", e.g. "@media". */
public interface CssAtRule extends PsiElement {
  String getName();
}
