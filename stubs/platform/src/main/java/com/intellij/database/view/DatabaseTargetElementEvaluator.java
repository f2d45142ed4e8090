// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.view;

import com.intellij.database.psi.DbElement;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DatabaseTargetElementEvaluator {
  private DatabaseTargetElementEvaluator() {
  }

  /** Where navigating to the object opens: its file, at the object. */
  public static @Nullable OpenFileDescriptor getDescriptor(@NotNull DbElement element) {
    VirtualFile file = DbNavigationUtils.getContainingFile(element, true);
    return file == null || element.getProject() == null ? null : new OpenFileDescriptor(element.getProject(), file, element.getTextOffset());
  }
}
