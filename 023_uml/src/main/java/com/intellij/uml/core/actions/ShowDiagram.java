/*
 * Opens a ready diagram in a regular editor tab instead of a popup: isPopup answers false and the
 * ready-diagram callback opens the diagram's virtual file.
 */
package com.intellij.uml.core.actions;

import com.intellij.diagram.DiagramBuilder;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.ui.awt.RelativePoint;
import com.intellij.uml.UmlVirtualFileSystem;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Shows the diagram of the context element in an editor tab. */
public class ShowDiagram extends ShowDiagramBase {
  @Override
  protected boolean isPopup() {
    return false;
  }

  @Override
  protected @Nullable Runnable showReadyDiagramCallback(@Nullable Object element, @NotNull Collection<Object> additionalElements,
                                                        @NotNull DiagramBuilder builder, @NotNull UmlVirtualFileSystem.UmlVirtualFile file,
                                                        @NotNull RelativePoint popupLocation) {
    // The popup location is not used; the file opens in the builder's project with focus, since
    // the second argument of openFile asks for the editor to be focused.
    return () -> FileEditorManager.getInstance(builder.getProject()).openFile(file, true);
  }
}
