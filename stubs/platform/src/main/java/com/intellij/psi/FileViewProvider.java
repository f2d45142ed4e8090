// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

/** A file as its PSI is built from it: the file, its language and its current text (its document's, if one is open). */
public interface FileViewProvider {
  @NotNull PsiManager getManager();

  @NotNull VirtualFile getVirtualFile();

  @NotNull Language getBaseLanguage();

  @NotNull CharSequence getContents();

  /** The languages of the file's trees. */
  default java.util.Set<Language> getLanguages() {
    return java.util.Set.of(getBaseLanguage());
  }

  /** The file's tree of the language; null when it has none. */
  default PsiFile getPsi(Language language) {
    // Null unless overridden; the platform's interface leaves getPsi abstract.
    return null;
  }

  default PsiElement findElementAt(int offset, Language language) {
    PsiFile file = getPsi(language);
    return file == null ? null : file.findElementAt(offset);
  }
}
