package com.intellij.uml;

import com.intellij.diagram.DiagramDataModel;
import com.intellij.diagram.DiagramPresentationModel;
import com.intellij.diagram.DiagramProvider;
import com.intellij.openapi.graph.view.Graph2D;
import com.intellij.openapi.graph.view.Graph2DView;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.uml.dnd.UmlDnDSupport;
import com.intellij.util.messages.MessageBusConnection;
import com.intellij.util.messages.MessageBusListener;

import java.awt.GraphicsEnvironment;
import java.awt.dnd.DropTarget;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Makes the graph, view, builder and data model of a diagram and ties them to the diagram file (a {@code uml://} file or a saved {@code .uml} one). */
public final class UmlGraphBuilderFactory {
  private UmlGraphBuilderFactory() {
  }

  @SuppressWarnings({"rawtypes", "unchecked"})
  @NotNull
  public static UmlGraphBuilder create(@NotNull Project project, @NotNull DiagramProvider<?> provider, @Nullable Object element,
                                       @NotNull VirtualFile file) {
    Graph2D graph = new Graph2D();
    Graph2DView view = new Graph2DView(graph);
    // The provider may give no presentation model, and the builder then makes its own, so the
    // model actually in use is read back from the builder.
    UmlGraphBuilder builder = new UmlGraphBuilder(project, graph, view, provider, provider.createPresentationModel(project, graph));
    DiagramPresentationModel presentationModel = builder.getPresentationModel();
    // The data model is made after the builder so that it gets the presentation model the builder
    // really uses.
    DiagramDataModel model = ((DiagramProvider)provider).createDataModel(project, element, file, presentationModel);
    builder.setDataModel(model);
    if (file instanceof UmlVirtualFileSystem.UmlVirtualFile umlFile) {
      umlFile.setBuilder(builder);
      Disposer.register(builder, () -> {
        // The file is cleared only if it still holds this builder, so a newer builder set on the
        // same file is kept.
        if (umlFile.getBuilder() == builder) umlFile.setBuilder(null);
      });
    }
    // the provider's listener redraws the diagram on the events it follows, as long as the builder lives
    MessageBusListener<?> listener = provider.getMessageBusListener(project, graph);
    if (listener != null) subscribe(project.getMessageBus().connect(builder), listener);
    // Elements dragged from the project view are dropped on the canvas; a headless host has no drag and drop.
    if (!GraphicsEnvironment.isHeadless()) new DropTarget(view.getCanvasComponent(), new UmlDnDSupport(builder));
    return builder;
  }

  /**
   * The type parameter ties the topic and the listener to one listener type, so subscribe
   * type-checks.
   */
  private static <L> void subscribe(@NotNull MessageBusConnection connection, @NotNull MessageBusListener<L> listener) {
    connection.subscribe(listener.getTopic(), listener.getListener());
  }
}
