package com.intellij.diagram.extras;

import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramElementsProvider;
import com.intellij.diagram.actions.DiagramAddElementAction;
import com.intellij.diagram.DiagramNode;
import com.intellij.diagram.components.DiagramNodeContainer;
import com.intellij.diagram.extras.providers.DiagramDnDProvider;
import com.intellij.diagram.settings.DiagramConfigGroup;
import com.intellij.openapi.graph.layout.Layouter;
import com.intellij.openapi.graph.settings.GraphSettings;
import com.intellij.openapi.project.Project;

import java.awt.Point;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Optional parts of a provider: a custom layouter, extra settings and the node component.
 */
public class DiagramExtras<T> {
  /** Adds the context's elements that can be nodes. */
  public static final DiagramAddElementAction DEFAULT_ADD_HANDLER = new DiagramAddElementAction();

  /** The provider's own layouter, or null when it has none. */
  @Nullable
  public Layouter getCustomLayouter(@NotNull GraphSettings settings, @Nullable Project project) {
    return null;
  }

  public DiagramConfigGroup @NotNull [] getAdditionalDiagramSettings() {
    // A new empty array on each call; no extra settings groups by default.
    return new DiagramConfigGroup[0];
  }

  /** The component drawing a node: a header with icon and title over a list of the node's items. */
  @NotNull
  public JComponent createNodeComponent(DiagramNode<T> node, DiagramBuilder builder, Point basePoint, JPanel wrapper) {
    return new DiagramNodeContainer(node, builder, basePoint);
  }

  @SuppressWarnings("unchecked")
  public DiagramElementsProvider<T> @NotNull [] getElementsProviders() {
    // Raw array creation since generic arrays cannot be made; being empty, it holds no element of
    // a wrong type.
    return new DiagramElementsProvider[0];
  }

  /** Handles objects dropped onto the diagram; null when the provider takes no drops. */
  @Nullable
  public DiagramDnDProvider<T> getDnDProvider() {
    return null;
  }

  @Nullable
  public UmlNodeHighlighter<T> getNodeHighlighter() {
    // No highlighting of related nodes unless a subclass supplies a highlighter.
    return null;
  }

  @Nullable
  public DiagramAddElementAction getAddElementHandler() {
    // Returns the shared default, so all providers without an override use one action instance.
    return DEFAULT_ADD_HANDLER;
  }

  /** Data of the selected nodes for the diagram's data context; none by default. */
  @Nullable
  public Object getData(@NotNull String dataId, List<DiagramNode<T>> nodes, DiagramBuilder builder) {
    return null;
  }

  /** Opens a node for editing on double click; null when nodes are not edited. */
  @Nullable
  public EditNodeHandler<T> getEditNodeHandler() {
    return null;
  }

  public boolean isExpandCollapseActionsImplemented() {
    // False tells callers that expand and collapse actions are not provided by default.
    return false;
  }
}
