package com.intellij.uml;

import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramDataModel;
import com.intellij.diagram.DiagramFileType;
import com.intellij.diagram.DiagramProvider;
import com.intellij.diagram.presentation.DiagramState;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorProvider;
import com.intellij.openapi.fileTypes.FileTypeRegistry;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.ByteArrayInputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Opens diagram files: a {@code uml://PROVIDER_ID/FQN} file shows the diagram its builder holds, or
 * one built here for the provider and element its path names; a saved {@code .uml} file shows the
 * diagram of the state it holds. A provider that is not installed gives the empty diagram.
 */
public final class UmlFileEditorProvider implements FileEditorProvider, DumbAware {
  private static final Logger LOG = Logger.getInstance(UmlFileEditorProvider.class);

  @Override
  public boolean accept(@NotNull Project project, @NotNull VirtualFile file) {
    return file instanceof UmlVirtualFileSystem.UmlVirtualFile || FileTypeRegistry.getInstance().isFileOfType(file, DiagramFileType.INSTANCE);
  }

  /**
   * The editor of the diagram. While indexes are built, a provider that needs them cannot build
   * it: a placeholder is given, and handed the diagram's editor once the indexes are ready.
   */
  @Override
  public @NotNull FileEditor createEditor(@NotNull Project project, @NotNull VirtualFile file) {
    UmlVirtualFileSystem.UmlVirtualFile umlFile = file instanceof UmlVirtualFileSystem.UmlVirtualFile ? (UmlVirtualFileSystem.UmlVirtualFile)file : null;
    DiagramBuilder builder = umlFile != null ? umlFile.getBuilder() : null;
    // An existing builder is reused as it is: no state is read and no new model is built.
    if (builder != null) return new UmlFileEditorImpl(file, builder);

    DiagramState state = umlFile != null ? null : readState(file);
    DiagramProvider<?> provider = findProvider(umlFile != null ? umlFile.getProviderId() : state.getProviderID());
    if (DumbService.isDumb(project) && !DumbService.isDumbAware(provider)) {
      DelegatingDiagramFileEditor editor = new DelegatingDiagramFileEditor(file);
      editor.setUmlState(state);
      DumbService.getInstance(project).smartInvokeLater(() -> {
        // A placeholder that was closed before the indexes were ready gets no delegate, so no
        // builder is made for it.
        if (editor.isValid()) editor.setDelegate(buildEditor(project, file, provider));
      });
      return editor;
    }
    UmlFileEditorImpl editor = buildEditor(project, file, provider);
    // The state is applied only after the model is filled and laid out, so it is not overwritten
    // by the first update.
    if (state != null) editor.setState(state);
    return editor;
  }

  /** The state a saved diagram file holds; an empty one when the file cannot be read. */
  @NotNull
  private static DiagramState readState(@NotNull VirtualFile file) {
    try {
      return DiagramState.read(new ByteArrayInputStream(file.contentsToByteArray()));
    }
    catch (Exception e) {
      // Only a warning: the editor still opens, with an empty state.
      LOG.warn("Cannot read the diagram " + file.getPath(), e);
      return DiagramState.empty(null);
    }
  }

  /** The installed provider of the id, else the empty provider. */
  @NotNull
  private static DiagramProvider<?> findProvider(@Nullable String id) {
    DiagramProvider<?> provider = DiagramProvider.findByID(id);
    // A registered empty provider is preferred; a new one is made only when none is registered.
    if (provider == null) provider = DiagramProvider.DIAGRAM_PROVIDER.findFirstSafe(it -> it instanceof EmptyDiagramProvider);
    return provider != null ? provider : new EmptyDiagramProvider();
  }

  /** Builds the diagram of the element that a {@code uml://} path names (none for a saved file) and fills its model. */
  @SuppressWarnings({"rawtypes", "unchecked"})
  @NotNull
  private static UmlFileEditorImpl buildEditor(@NotNull Project project, @NotNull VirtualFile file, @NotNull DiagramProvider<?> provider) {
    // A saved file gets "", so slash is -1 and the element is null. A path such as "ID/a.b.C"
    // gives slash 2 and the FQN "a.b.C".
    String path = file instanceof UmlVirtualFileSystem.UmlVirtualFile ? file.getPath() : "";
    int slash = path.indexOf('/');
    Object element = slash < 0 ? null : provider.getVfsResolver().resolveInitElementByFQN(path.substring(slash + 1), project);
    UmlGraphBuilder builder = UmlGraphBuilderFactory.create(project, provider, element, file);
    DiagramDataModel model = builder.getDataModel();
    // The scope must be set before initialize fills the graph, because initialize refreshes the
    // model.
    model.setupScopeManager(element, false);
    builder.initialize();
    // Marked finished only after the first update, so isInitialized stays false until the graph is
    // built.
    model.setModelInitializationFinished();
    return new UmlFileEditorImpl(file, builder);
  }

  @Override
  public @NotNull String getEditorTypeId() {
    return "UML";
  }
}
