package com.intellij.lang.apacheConfig.parser;

import com.intellij.lang.ParserDefinition;
import com.intellij.lang.apacheConfig.psi.ACFile;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

/**
 * Builds the PSI of an Apache config file from its text: an {@link ACFile} in the PSI of the file's directory.
 */
public class ApacheConfigParserDefinition implements ParserDefinition {
  @Override
  public PsiFile createFile(FileViewProvider viewProvider) {
    VirtualFile file = viewProvider.getVirtualFile();
    PsiManager manager = viewProvider.getManager();
    // A file at the root has no parent, so the ACFile gets no directory and the search up for
    // RewriteEngine stops there.
    return new ACFile(file, file.getParent() == null ? null : manager.findDirectory(file.getParent()), viewProvider.getContents().toString());
  }
}
