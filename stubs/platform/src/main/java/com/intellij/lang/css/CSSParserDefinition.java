// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.css;

import com.intellij.lang.ParserDefinition;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiFile;
import com.intellij.psi.css.impl.StylesheetFileImpl;

/** Builds the PSI of a style sheet; the stand-in does not parse CSS, so the file is its text alone. */
public final class CSSParserDefinition implements ParserDefinition {
  @Override
  public PsiFile createFile(FileViewProvider viewProvider) {
    return new StylesheetFileImpl(viewProvider);
  }
}
