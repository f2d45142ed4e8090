package com.intellij.diagram;

import com.intellij.diagram.presentation.DiagramState;
import com.intellij.openapi.actionSystem.DataProvider;
import com.intellij.openapi.command.undo.DocumentReference;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The editor of a diagram file: it shows the diagram's builder and takes the state to restore.
 */
public interface DiagramFileEditor extends FileEditor, DataProvider {
  @NotNull
  Collection<DocumentReference> getDocumentReferences();

  /** Whether the diagram has been built and shown. */
  boolean isInitialized();

  boolean isEditable();

  @NotNull
  VirtualFile getOriginalVirtualFile();

  @Nullable
  Object getOriginalElement();

  /**
   * May be null, so callers must check before using the builder.
   */
  @Nullable
  DiagramBuilder getBuilder();

  /** The state the diagram should show; null keeps the current one. */
  void setUmlState(@Nullable DiagramState state);

  /** Whether this editor shows the diagram for the first time, so it still needs a layout. */
  default boolean isOpenedForTheFirstTime() {
    // By default an editor never reports a first opening.
    return false;
  }
}
