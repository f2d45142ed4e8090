/*
 * Claims changed files by their .java name and builds a JavaChangeTracker from the before and
 * after PSI files to find their changes.
 */
package com.intellij.uml.java;

import com.intellij.diagram.ChangeTracker;
import com.intellij.diagram.DiagramChangesProvider;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Shows the changes of Java files on change diagrams: their classes, members and relationships. */
public final class JavaDiagramChangesProvider extends DiagramChangesProvider {
  @Override
  public boolean accept(@NotNull FileType type, @NotNull String filename) {
    // Only the name is checked, not the file type: Foo.java is accepted, while Foo.JAVA or Foo.kt
    // are not.
    return filename.endsWith(".java");
  }

  @Override
  public @Nullable ChangeTracker<?, ?, ?> createTracker(@NotNull Project project, @Nullable PsiFile before, @Nullable PsiFile after) {
    return new JavaChangeTracker(project, before, after);
  }
}
