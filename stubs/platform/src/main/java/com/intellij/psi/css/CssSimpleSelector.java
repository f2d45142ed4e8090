// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi.css;

import com.intellij.psi.PsiElement;

/** One simple selector of a CSS rule, e.g. "a.link". */
public interface CssSimpleSelector extends PsiElement {
}
