// Stand-in of the host's API, written from this project's callers.
package com.intellij.util.indexing;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;

/** The content of a file being indexed. */
public interface FileContent {
  VirtualFile getFile();

  PsiFile getPsiFile();
}
