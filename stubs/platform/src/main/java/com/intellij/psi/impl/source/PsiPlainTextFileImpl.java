// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi.impl.source;

import com.intellij.lang.Language;
import com.intellij.mock.MockPsiFile;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.tree.IElementType;

/** A file whose whole text is one element. */
public class PsiPlainTextFileImpl extends MockPsiFile {
  private static final IElementType TEXT = new IElementType("TEXT", Language.ANY);
  private final FileType myFileType;
  private VirtualFile myVirtualFile;

  public PsiPlainTextFileImpl(String name, FileType fileType, CharSequence text, Project project) {
    super(name, fileType instanceof LanguageFileType ? ((LanguageFileType)fileType).getLanguage() : Language.ANY, project);
    myFileType = fileType;
    addChildren(new LeafPsiElement(TEXT, text));
  }

  /** The PSI of a file whose type has no parser: its whole text. */
  public PsiPlainTextFileImpl(FileViewProvider viewProvider) {
    this(viewProvider.getVirtualFile().getName(), viewProvider.getVirtualFile().getFileType(), viewProvider.getContents(),
         viewProvider.getManager().getProject());
    myVirtualFile = viewProvider.getVirtualFile();
  }

  /** The file of the view it was made of; none for one made of text. */
  @Override
  public VirtualFile getVirtualFile() {
    return myVirtualFile;
  }

  @Override
  public FileType getFileType() {
    return myFileType;
  }
}
