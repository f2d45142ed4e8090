/*
 * Shows a diagram inside a resizable, movable popup instead of an editor tab, using the two
 * callbacks that ShowDiagramBase asks for. The first callback builds the popup around the
 * builder's graph view, ties the builder's lifetime to the popup, then sizes and shows it. The
 * second refreshes and fits the graph, selects the node of the starting element, wires shortcuts
 * and data lookup, and then runs the base callback. A popup update processor reads the popup
 * through a Ref that is filled only after the popup exists; it rebuilds the diagram for a newly
 * chosen element and retitles, resizes and repositions the popup.
 */
package com.intellij.uml.core.actions;

import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramNode;
import com.intellij.diagram.DiagramProvider;
import com.intellij.diagram.presentation.DiagramState;
import com.intellij.diagram.util.DiagramUtils;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.actionSystem.PopupAction;
import com.intellij.openapi.graph.builder.util.GraphViewUtil;
import com.intellij.openapi.graph.view.Graph2DView;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.ActiveIcon;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.ui.awt.RelativePoint;
import com.intellij.ui.popup.AbstractPopup;
import com.intellij.ui.popup.PopupPositionManager;
import com.intellij.ui.popup.PopupUpdateProcessor;
import com.intellij.uml.UmlFileEditorImpl;
import com.intellij.uml.UmlVirtualFileSystem;
import com.intellij.uml.components.UmlGraphZoomableViewport;
import com.intellij.uml.utils.DiagramBundle;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.util.Collection;
import java.util.Collections;

import javax.swing.JComponent;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This action shows popup with UML diagram.
 */
public class ShowDiagramPopup extends ShowDiagramBase implements PopupAction {
  /**
   * Action ids whose existing shortcuts are registered again on the graph component, so those
   * shortcuts fire while focus is inside the popup.
   */
  @NonNls private static final String @NotNull [] ACTIONS = {
    "Uml.ShowSubtypes", "Uml.ShowSupers", "Uml.ShowUsed", "EditSource"
  };

  @Override
  protected boolean isPopup() {
    // Tells the base class that the diagram goes into a popup; the same flag is passed to the
    // provider when the title is built.
    return true;
  }

  @Override
  public @NotNull
  @NonNls String getFeatureId() {
    return "diagram.show.popup";
  }

  /**
   * Joins the provider's action name for popup mode with the element manager's editor title for
   * the element and the extra elements. It is also used for the new caption when the popup
   * switches to another element.
   */
  protected @NotNull
  @Nls String getTitle(@NotNull Project project, @Nullable Object element, @NotNull DiagramProvider<Object> provider,
                       @NotNull DiagramState presentation, @NotNull Collection<Object> additionalElements) {
    return DiagramBundle.message("show.diagram.popup.title", provider.getActionName(isPopup()),
                                 provider.getElementManager().getEditorTitle(element, additionalElements));
  }

  private @NotNull JBPopup getPopup(@Nullable Object element, @NotNull Collection<Object> elements, @NotNull DiagramBuilder builder) {
    // The update processor must exist before the popup it updates, so it gets this empty Ref and
    // reads the popup from it later.
    Ref<JBPopup> popupRef = Ref.create();
    Project project = builder.getProject();
    Graph2DView view = builder.getView();
    JComponent component = view.getJComponent();
    PopupUpdateProcessor updateProcessor = createUpdateProcessor(builder, project, popupRef);

    // The viewport wraps the builder's view, and the view's own component is given as the
    // preferred focus component. Cancelling on another window or on deactivation is turned off, so
    // the popup stays open when focus moves elsewhere. Focus is requested only when the action was
    // not called from a list.
    JBPopup popup = JBPopupFactory.getInstance()
      .createComponentPopupBuilder(new UmlGraphZoomableViewport(builder), component)
      .setResizable(true)
      .setFocusable(true)
      .setMovable(true)
      .setMayBeParent(true)
      .addListener(updateProcessor)
      .addUserData(updateProcessor)
      .setTitle(getTitle(project, element, builder.getProvider(), builder.getPresentation(), elements))
      .setTitleIcon(new ActiveIcon(AllIcons.FileTypes.Diagram, AllIcons.FileTypes.Diagram))
      .setCancelOnOtherWindowOpen(false)
      .setCancelOnWindowDeactivation(false)
      .setRequestFocus(!isCalledFromJList()).createPopup();

    // From this point the update processor can reach the popup.
    popupRef.set(popup);
    return popup;
  }

  @Override
  protected @Nullable Runnable showReadyDiagramCallback(@Nullable Object element, @NotNull Collection<Object> additionalElements,
                                                        @NotNull DiagramBuilder builder, @NotNull UmlVirtualFileSystem.UmlVirtualFile file,
                                                        @NotNull RelativePoint popupLocation) {
    return () -> {
      JBPopup popup = getPopup(element, additionalElements, builder);
      // Disposing the popup also disposes the builder.
      Disposer.register(popup, builder);
      // The popup is sized before it is shown, so it opens already fitted to the graph.
      DiagramUtils.setBestPopupSizeForGraph(popup, builder);
      builder.setPopup(popup);
      popup.show(popupLocation);

      // When the action was called from a list, PopupPositionManager moves the popup after it is
      // shown, so it does not stay at popupLocation.
      if (isCalledFromJList()) {
        PopupPositionManager.positionPopupInBestPosition(popup, null, null);
      }
    };
  }

  @Override
  protected @Nullable Runnable afterDiagramIsShownCallback(@Nullable Object element, @NotNull Collection<Object> additionalElements,
                                                           @NotNull DiagramBuilder builder, @NotNull UmlVirtualFileSystem.UmlVirtualFile file,
                                                           @NotNull RelativePoint popupLocation) {
    return () -> {
      // The graph is updated and fitted first. Then the first node whose identifying element
      // equals the starting element is selected; if no node matches, nothing is selected.
      builder.update(false, true);
      builder.getGraphBuilder().fitContent();
      Collection<DiagramNode<Object>> nodes = builder.getDataModel().getNodes();
      nodes.stream()
        .filter(it -> it.getIdentifyingElement().equals(element))
        .findFirst()
        .ifPresent(it -> builder.setSelected(it, true));

      Graph2DView view = builder.getView();
      registerUmlActionsOnComponent(view.getJComponent());
      // Data requests from the view are answered by UmlFileEditorImpl.getData for this builder.
      GraphViewUtil.addDataProvider(view, dataId -> UmlFileEditorImpl.getData(dataId, builder));
      // The base class callback runs last, after the popup-specific setup. Its result may be null
      // according to the signature, and it is handed to run.
      Runnable superRunnable = super.afterDiagramIsShownCallback(element, additionalElements, builder, file, popupLocation);
      run(superRunnable);
    };
  }

  private @NotNull PopupUpdateProcessor createUpdateProcessor(@NotNull DiagramBuilder builder,
                                                              @NotNull Project project,
                                                              @NotNull Ref<JBPopup> popupRef) {
    // Receives the item that a lookup switched to. Only a PsiElement or a Module becomes part of
    // the data context; any other object gives a context that answers null for every key.
    return new PopupUpdateProcessor(project) {
      @Override
      public void updatePopup(@Nullable Object lookupItemObject) {
        PsiElement aElement = lookupItemObject instanceof PsiElement ? (PsiElement)lookupItemObject : null;
        Module aModule = lookupItemObject instanceof Module ? (Module)lookupItemObject : null;
        DataContext context = dataId -> {
          if (CommonDataKeys.PSI_ELEMENT.is(dataId)) return aElement;
          if (LangDataKeys.MODULE.is(dataId) || LangDataKeys.MODULE_CONTEXT.is(dataId)) return aModule;
          return null;
        };

        Object newObj = builder.getProvider().getElementManager().findInDataContext(context);
        JBPopup popup = popupRef.get();
        // If the element manager finds no diagram element in the context, the popup is left
        // unchanged.
        if (newObj == null) return;

        // Rebuilds the model around the new element, then updates, lays out again and fits the
        // graph, in that order.
        builder.getDataModel().rebuild(newObj);
        builder.update(true, true);
        builder.relayout();
        builder.getGraphBuilder().fitContent();

        // The caption changes only for AbstractPopup instances, and the new title leaves out any
        // additional elements.
        if (popup instanceof AbstractPopup) {
          popup.setCaption(ShowDiagramPopup.this.getTitle(project, newObj, builder.getProvider(), builder.getPresentation(), Collections.emptyList()));
        }

        // The focus owner is taken before resizing. The popup is repositioned only when that owner
        // is a Swing JComponent.
        Component focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
        DiagramUtils.setBestPopupSizeForGraph(popup, builder);

        if (focusOwner instanceof JComponent) {
          PopupPositionManager.positionPopupInBestPosition(popup, null, null);
        }
      }
    };
  }

  /**
   * Registers each listed action's own shortcut set on the component. Ids that ActionManager does
   * not return are skipped.
   */
  protected void registerUmlActionsOnComponent(@Nullable JComponent component) {
    ActionManager am = ActionManager.getInstance();
    for (String actionId : ACTIONS) {
      AnAction action = am.getAction(actionId);

      if (action != null) {
        action.registerCustomShortcutSet(action.getShortcutSet(), component);
      }
    }
  }
}
