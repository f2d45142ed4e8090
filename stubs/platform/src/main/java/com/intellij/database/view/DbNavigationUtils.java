// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.view;

import com.intellij.database.psi.DbElement;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.util.PsiUtilCore;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DbNavigationUtils {
  private DbNavigationUtils() {
  }

  /** The file that shows the object: the file of its PSI ({@code create}: the host would make a source file for it). */
  public static @Nullable VirtualFile getContainingFile(@NotNull DbElement element, boolean create) {
    return PsiUtilCore.getVirtualFile(element);
  }
}
