// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi;

import com.intellij.openapi.vfs.VirtualFile;

/** The view of a file with one language: its manager, file, language and the text its PSI is built from. */
public class SingleRootFileViewProvider implements FileViewProvider {
  private static final long CONTENT_LOAD_LIMIT = 20L * 1024 * 1024;
  private final PsiManager myManager;
  private final VirtualFile myFile;
  private final com.intellij.lang.Language myLanguage;
  private final CharSequence myContents;

  public SingleRootFileViewProvider(PsiManager manager, VirtualFile file, com.intellij.lang.Language language, CharSequence contents) {
    myManager = manager;
    myFile = file;
    myLanguage = language;
    myContents = contents;
  }

  @Override
  public PsiManager getManager() {
    return myManager;
  }

  @Override
  public VirtualFile getVirtualFile() {
    return myFile;
  }

  @Override
  public com.intellij.lang.Language getBaseLanguage() {
    return myLanguage;
  }

  @Override
  public CharSequence getContents() {
    return myContents;
  }

  /** Files above 20 MB get no PSI of their content. */
  public static boolean isTooLargeForContentLoading(VirtualFile file) {
    long limit = CONTENT_LOAD_LIMIT;
    try {
      // IntelliJ takes the length from the VirtualFile; here a size that cannot be read counts as
      // not too large.
      return java.nio.file.Files.size(java.nio.file.Path.of(file.getPath())) > limit;
    }
    catch (java.io.IOException | RuntimeException e) {
      return false;
    }
  }
}
