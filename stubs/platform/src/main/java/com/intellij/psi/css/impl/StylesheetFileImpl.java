// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi.css.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.css.StylesheetFile;

/** A style sheet on disk, in its view provider's language; the stand-in keeps its text without a tree of rules. */
public class StylesheetFileImpl implements StylesheetFile {
  private final FileViewProvider myViewProvider;
  private final String myText;

  public StylesheetFileImpl(FileViewProvider viewProvider) {
    myViewProvider = viewProvider;
    myText = viewProvider.getContents().toString();
  }

  @Override
  public String getName() {
    return myViewProvider.getVirtualFile().getName();
  }

  @Override
  public Project getProject() {
    return myViewProvider.getManager().getProject();
  }

  @Override
  public VirtualFile getVirtualFile() {
    return myViewProvider.getVirtualFile();
  }

  @Override
  public PsiDirectory getContainingDirectory() {
    VirtualFile parent = getVirtualFile().getParent();
    return parent == null ? null : myViewProvider.getManager().findDirectory(parent);
  }

  @Override
  public FileViewProvider getViewProvider() {
    return myViewProvider;
  }

  @Override
  public Language getLanguage() {
    return myViewProvider.getBaseLanguage();
  }

  /**
   * Null here, where the host's style sheet gives the root node of its parsed tree.
   */
  @Override
  public ASTNode getNode() {
    return null;
  }

  @Override
  public String getText() {
    return myText;
  }

  /**
   * Always empty here, where the host's style sheet gives its top-level rules and at-rules.
   */
  @Override
  public PsiElement[] getChildren() {
    return PsiElement.EMPTY_ARRAY;
  }
}
