// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.mock.MockPsiFile;
import com.intellij.openapi.project.Project;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.tree.IElementType;

/**
 * Makes files of text. The stand-in host has no parsers, so a file made here holds its whole text as one unparsed
 * token of the file's language.
 */
public class PsiFileFactory {
  /** User data of a file made from text: the file it was made for. */
  public static final com.intellij.openapi.util.Key<PsiFile> ORIGINAL_FILE = com.intellij.openapi.util.Key.create("ORIGINAL_FILE");

  private final Project myProject;

  public PsiFileFactory(Project project) {
    myProject = project;
  }

  public static PsiFileFactory getInstance(Project project) {
    return project.getService(PsiFileFactory.class);
  }

  public PsiFile createFileFromText(String name, Language language, CharSequence text, boolean eventSystemEnabled,
                                    boolean markAsCopy) {
    // eventSystemEnabled and markAsCopy are ignored in this stub.
    MockPsiFile file = new MockPsiFile(name, language, myProject);
    file.addChildren(new LeafPsiElement(new IElementType("TEXT", language), text));
    return file;
  }

  /** A file of the type registered for the name. */
  public PsiFile createFileFromText(String name, String text) {
    return createFileFromText(name, com.intellij.openapi.fileTypes.FileTypeRegistry.getInstance().getFileTypeByFileName(name), text);
  }

  /** A file of the given type; its language is the type's, if it has one. */
  public PsiFile createFileFromText(String name, com.intellij.openapi.fileTypes.FileType fileType, CharSequence text) {
    return new com.intellij.psi.impl.source.PsiPlainTextFileImpl(name, fileType, text, myProject);
  }

  public PsiFile createFileFromText(String name, com.intellij.openapi.fileTypes.FileType fileType, CharSequence text,
                                    long modificationStamp, boolean eventSystemEnabled) {
    // The stamp and the event flag are ignored here.
    return createFileFromText(name, fileType, text);
  }
}
