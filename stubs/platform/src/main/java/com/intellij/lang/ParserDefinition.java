// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang;

import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiFile;

/**
 * Builds the PSI of a language's files (extension {@code lang.parserDefinition}). The stand-in host has no parser
 * framework: a definition builds the whole file from the view provider's text.
 */
public interface ParserDefinition {
  PsiFile createFile(FileViewProvider viewProvider);

  /** The lexer of the language; a definition that builds files without one has none to give. */
  default com.intellij.lexer.Lexer createLexer(com.intellij.openapi.project.Project project) {
    throw new UnsupportedOperationException(getClass().getName() + " has no lexer");
  }
}
