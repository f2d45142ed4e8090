/*
 * Supplies the diagram's custom layout action: a graph custom-layouter action, wrapped for
 * diagrams, whose layouter comes from the diagram provider's extras using the graph's current
 * settings.
 */
package com.intellij.diagram.actions;

import com.intellij.diagram.DiagramBuilder;
import com.intellij.idea.ActionsBundle;
import com.intellij.openapi.graph.builder.GraphBuilder;
import com.intellij.openapi.graph.builder.actions.layout.CustomLayouterAction;
import com.intellij.openapi.graph.layout.Layouter;
import com.intellij.openapi.graph.settings.GraphSettings;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

public final class DiagramCustomLayouterAction extends DiagramWrapperForGraphAction {

   public DiagramCustomLayouterAction() {
      super(new MyCustomLayouterAction(), ActionsBundle.actionText("Graph.Layout.CustomLayouter"));
   }

   private static final class MyCustomLayouterAction extends CustomLayouterAction {
      protected Layouter getLayouter(Project project, @NotNull GraphBuilder<?, ?> builder) {
         GraphSettings settings = builder.getGraphPresentationModel().getSettings();
         // The cast requires that the builder is a DiagramBuilder; any other builder throws
         // ClassCastException here.
         Layouter customLayouter = ((DiagramBuilder)builder).getProvider().getExtras().getCustomLayouter(settings, project);
         // When the provider offers no custom layouter, DUMB_UNAPPLICABLE is returned instead of
         // null.
         return customLayouter != null ? customLayouter : Layouter.DUMB_UNAPPLICABLE;
      }

   }
}
