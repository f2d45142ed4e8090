/*
 * Creates the PSI of a request file without a lexer or parser of its own. createFile hands the
 * view provider's whole text, with the project, file name, virtual file and parent directory, to
 * HttpRequestPsiFactory.createFile.
 */
package com.intellij.httpClient.http.request;

import com.intellij.lang.ParserDefinition;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

/** Builds the PSI of a request file through {@link HttpRequestPsiFactory}. */
public class HttpRequestParserDefinition implements ParserDefinition {
  @Override
  public PsiFile createFile(FileViewProvider viewProvider) {
    VirtualFile file = viewProvider.getVirtualFile();
    PsiManager manager = viewProvider.getManager();
    // A file with no parent gets a null directory; findDirectory may also give null.
    return HttpRequestPsiFactory.createFile(manager.getProject(), file.getName(), viewProvider.getContents().toString(), file,
                                            file.getParent() == null ? null : manager.findDirectory(file.getParent()));
  }
}
