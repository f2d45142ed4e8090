package com.intellij.diagram;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Shows the changes of one kind of file in a change diagram, through a change tracker.
 */
public abstract class DiagramChangesProvider {
  /**
   * Implementations are registered under this extension point id.
   */
  public static final ExtensionPointName<DiagramChangesProvider> EP = new ExtensionPointName<>("com.intellij.diagram.changes.provider");

  /** Whether this provider tracks changes of a file of this type and name. */
  public abstract boolean accept(@NotNull FileType type, @NotNull String filename);

  /** The tracker comparing the two versions; null when they cannot be compared. */
  @Nullable
  public abstract ChangeTracker<?, ?, ?> createTracker(@NotNull Project project, @Nullable PsiFile before, @Nullable PsiFile after);
}
