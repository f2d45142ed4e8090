package com.intellij.uml.diff;

import com.intellij.diagram.DiagramVfsResolver;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Names a change diagram by the file it is opened for; the change-list diagram has no element.
 * Names are not resolved back, since changes cannot be found again by name.
 */
final class DiffUmlVfsResolver implements DiagramVfsResolver<UmlDiffElement> {
  @Override
  public @Nullable String getQualifiedName(@Nullable UmlDiffElement element) {
    // A null element stands for the change-list diagram, named by the SHOW_CHANGES constant.
    if (element == null) return DiffUmlProvider.SHOW_CHANGES;
    VirtualFile file = element.getInitialVirtualFile();
    // Elements without an initial file fall back to the node name, which is empty when there is no
    // element either.
    return file != null ? file.getPath() : element.getNodeName();
  }

  @Override
  public @Nullable UmlDiffElement resolveElementByFQN(@NotNull String fqn, @NotNull Project project) {
    // Always null: no name is turned back into an element.
    return null;
  }
}
