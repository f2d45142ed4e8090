// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi.css;

import com.intellij.psi.PsiFile;

/** A style sheet: a CSS file, or one of a dialect such as LESS or SCSS (its language tells which). */
public interface StylesheetFile extends PsiFile {
}
