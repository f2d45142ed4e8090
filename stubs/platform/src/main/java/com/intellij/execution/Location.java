// Stand-in of the host's API, written from this project's callers.
package com.intellij.execution;

import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A place in code that a test or a run refers to. */
public abstract class Location<E extends PsiElement> {
  public abstract @NotNull E getPsiElement();

  public abstract @NotNull Project getProject();

  public abstract @Nullable VirtualFile getVirtualFile();

  /** Where an editor opens to show the place. */
  public abstract @Nullable OpenFileDescriptor getOpenFileDescriptor();
}
