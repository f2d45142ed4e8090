// Stand-in of the host's API, written from this project's callers.
package com.intellij.ide;

import com.intellij.psi.PsiDirectory;

/** A view (such as the project tree) where new files can be created. */
public interface IdeView {
  PsiDirectory[] getDirectories();
}
