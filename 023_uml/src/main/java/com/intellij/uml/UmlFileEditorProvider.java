package com.intellij.uml;

import com.intellij.diagram.DiagramBuilder;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorProvider;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;

/**
 * Opens diagram files: a placeholder editor at once, handing over to the diagram's editor as soon
 * as the diagram's builder is there.
 */
public final class UmlFileEditorProvider implements FileEditorProvider, DumbAware {
  @Override
  public boolean accept(@NotNull Project project, @NotNull VirtualFile file) {
    return file instanceof UmlVirtualFileSystem.UmlVirtualFile;
  }

  @Override
  public @NotNull FileEditor createEditor(@NotNull Project project, @NotNull VirtualFile file) {
    DelegatingDiagramFileEditor editor = new DelegatingDiagramFileEditor(file);
    DiagramBuilder builder = ((UmlVirtualFileSystem.UmlVirtualFile)file).getBuilder();
    if (builder != null) editor.setDelegate(new UmlFileEditorImpl(file, builder));
    return editor;
  }

  @Override
  public @NotNull String getEditorTypeId() {
    return "UML";
  }
}
