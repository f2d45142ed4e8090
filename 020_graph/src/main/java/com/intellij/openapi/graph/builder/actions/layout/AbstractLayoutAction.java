package com.intellij.openapi.graph.builder.actions.layout;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataKey;
import com.intellij.openapi.graph.GraphManager;
import com.intellij.openapi.graph.builder.GraphBuilder;
import com.intellij.openapi.graph.layout.Layouter;
import com.intellij.openapi.graph.settings.GraphSettings;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

/**
 * Lays out the graph of the builder in the action's data context with the layouter a subclass
 * picks, and makes that layouter the current one of the builder's settings.
 */
public abstract class AbstractLayoutAction extends AnAction {
  /** Key of the graph builder in the data context of a layout action. */
  public static final DataKey<GraphBuilder<?, ?>> GRAPH_BUILDER = DataKey.create("GraphBuilder");

  /**
   * May return null, in which case layout does nothing.
   */
  protected abstract Layouter getLayouter(Project project, @NotNull GraphBuilder<?, ?> builder);

  protected abstract String getLayoutName();

  protected boolean areBridgesPreferred() {
    return true;
  }

  /**
   * Runs after the layouter becomes current and before the graph is laid out. By default it does
   * nothing.
   */
  protected void beforeLayoutPerformed(@NotNull Layouter layouter, @NotNull GraphBuilder<?, ?> builder) {
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
    GraphBuilder<?, ?> builder = e.getData(GRAPH_BUILDER);
    if (builder != null) layout(e.getProject(), builder);
  }

  /** Does nothing when the layouter cannot lay out the builder's graph. */
  public void layout(Project project, @NotNull GraphBuilder<?, ?> builder) {
    Layouter layouter = getLayouter(project, builder);
    // Checked before the settings change, so a rejected layouter leaves the current one and
    // triggers no view update.
    if (layouter == null || !layouter.canLayout(builder.getGraph())) return;
    GraphSettings settings = builder.getGraphPresentationModel().getSettings();
    settings.setCurrentLayouter(layouter);
    beforeLayoutPerformed(layouter, builder);
    GraphManager.getGraphManager().createBufferedLayouter(layouter).doLayout(builder.getGraph());
    // Content is fitted before the view update, so both reach the screen together.
    if (settings.isFitContentAfterLayout()) builder.fitContent();
    builder.updateView();
  }
}
