/*
 * Opens a diagram for whatever element the current action context points at. update enables and
 * labels the action from the first provider able to build a diagram from the context.
 * actionPerformed pairs every matching provider with the main element and the extra elements it
 * finds, lets the user pick when more than one matches, logs usage, then builds. Building resolves
 * a uml virtual file, creates the builder and fills its model inside one write action, refreshes
 * the model synchronously or asynchronously, and queues the show and after-show callbacks on the
 * UI thread. Subclasses choose popup mode and supply the show callback; the base returns none, so
 * the after-show step is skipped too.
 */
package com.intellij.uml.core.actions;

import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramDataModel;
import com.intellij.diagram.DiagramDataModel.AsyncDataLoader;
import com.intellij.diagram.DiagramElementManager;
import com.intellij.diagram.DiagramFileEditor;
import com.intellij.diagram.DiagramProvider;
import com.intellij.featureStatistics.FeatureUsageTracker;
import com.intellij.ide.lightEdit.LightEdit;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.graph.view.Graph2DView;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.util.Trinity;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.ui.ComponentUtil;
import com.intellij.ui.SimpleListCellRenderer;
import com.intellij.ui.awt.RelativePoint;
import com.intellij.ui.popup.AbstractPopup;
import com.intellij.uml.UmlGraphBuilder;
import com.intellij.uml.UmlGraphBuilderFactory;
import com.intellij.uml.UmlVirtualFileSystem.UmlVirtualFile;
import com.intellij.uml.statistics.DiagramUsagesCollector;
import com.intellij.uml.utils.DiagramBundle;
import com.intellij.util.Consumer;
import com.intellij.util.concurrency.annotations.RequiresReadLock;
import com.intellij.util.concurrency.annotations.RequiresWriteLock;
import com.intellij.util.containers.ContainerUtil;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CancellationException;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.Promise;

/**
 * Base action that finds diagram providers for the context and drives diagram creation through
 * overridable hooks.
 */
public abstract class ShowDiagramBase extends DumbAwareAction {

  /**
   * Reset on every actionPerformed, so it reflects only the latest invocation; true when the event
   * came from a component inside a popup content panel, which makes showUnderProgress skip the
   * modal progress dialog.
   */
  private boolean myIsCalledFromList = false;

  protected ShowDiagramBase() {
    // Lets the action receive the data context of injected language fragments rather than only the
    // host file.
    setInjectedContext(true);
  }

  public @NotNull @NonNls String getFeatureId() {
    return "diagram.show";
  }

  public boolean isCalledFromJList() {
    return myIsCalledFromList;
  }

  /**
   * Chooses the popup icon and text, the builder's popup mode, and disables the progress dialog
   * when true.
   */
  protected abstract boolean isPopup();

  /**
   * Hook for subclasses; when true and neither popup nor list mode applies, the build runs under a
   * modal cancellable progress.
   */
  protected boolean isUnderProgress() {
    return true;
  }

  /**
   * Supplies the main element for actionPerformed; provider lookup in findProviders asks the
   * element manager directly instead of this hook.
   */
  protected @Nullable Object findInDataContext(@NotNull DiagramProvider<?> provider, @NotNull DataContext context) {
    return provider.getElementManager().findInDataContext(context);
  }

  /**
   * The default ignores the event and lets the popup factory guess a location from the context.
   */
  protected @NotNull RelativePoint getLocation(@NotNull DataContext context, @NotNull AnActionEvent e) {
    return JBPopupFactory.getInstance().guessBestPopupLocation(context);
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    Presentation presentation = e.getPresentation();
    // Without a project the action is disabled but still visible.
    if (e.getProject() == null) {
      presentation.setEnabled(false);
      return;
    }
    // In LightEdit mode the action is hidden entirely, not just disabled.
    if (LightEdit.owns(e.getProject())) {
      presentation.setEnabledAndVisible(false);
      return;
    }
    // Only the first match labels the action; with two matching providers the text comes from the
    // first, and the chooser appears only when the action runs.
    DiagramProvider<?> provider = findAppropriateProvidersForThisAction(e).findFirst().orElse(null);

    boolean isEnabled = provider != null;
    boolean isPopup = isPopup();
    presentation.setEnabledAndVisible(isEnabled);
    if (isEnabled) {
      presentation.setIcon(provider.getActionIcon(isPopup));
      presentation.setText(DiagramBundle.message("action.text.show.0.1", provider.getActionName(isPopup), isPopup ? " Popup" : ""));
    }
  }

  @Override
  @SuppressWarnings("unchecked")
  public void actionPerformed(@NotNull AnActionEvent e) {
    Project project = e.getProject();
    if (project == null) return;

    // The provider lookup is repeated here instead of reusing update's result; an empty result
    // ends the action silently.
    List<? extends DiagramProvider<?>> filteredProviders = findAppropriateProvidersForThisAction(e).collect(Collectors.toList());
    if (filteredProviders.isEmpty()) return;

    Component eventCenter = e.getData(PlatformDataKeys.CONTEXT_COMPONENT);
    AbstractPopup.MyContentPanel contentPanel = eventCenter != null ?
                                                ComponentUtil.getParentOfType(AbstractPopup.MyContentPanel.class, eventCenter) :
                                                null;
    DataContext dataContext = e.getDataContext();
    final RelativePoint popupLocation = getLocation(dataContext, e);
    // The location is computed before any chooser popup opens, so it refers to the original event.
    myIsCalledFromList = contentPanel != null;

    // Each triple holds the provider, its main element (possibly null) and a mutable copy of the
    // found elements; the copy matters because showUnderProgress removes the main element from it.
    List<Trinity<DiagramProvider<Object>, Object, Collection<Object>>> providersWithData =
      ContainerUtil.map(filteredProviders, provider -> Trinity
        .create((DiagramProvider<Object>)provider, findInDataContext(provider, dataContext),
                new ArrayList<>(provider.getElementManager().findElementsInDataContext(dataContext))));

    // Shared by the chooser path and the single-provider path, so statistics and building happen
    // the same way in both.
    Consumer<Trinity<DiagramProvider<Object>, Object, Collection<Object>>> callback = diagramType -> {
      logStatistics(project, diagramType.first, diagramType.second, diagramType.third);
      final DiagramProvider<Object> provider = diagramType.first;
      final Object element = diagramType.second;
      final Collection<Object> additionalElements = diagramType.third;
      showUnderProgress(project, provider, element, additionalElements, popupLocation);
    };
    // More than one provider opens a chooser; exactly one is used directly; zero already returned
    // above.
    if (providersWithData.size() > 1) {
      askUserToChooseDiagramType(providersWithData, dataContext, callback);
    }
    else {
      callback.consume(providersWithData.get(0));
    }
  }

  protected void askUserToChooseDiagramType(@NotNull List<? extends Trinity<DiagramProvider<Object>, Object, Collection<Object>>> providersWithData,
                                            @NotNull DataContext dataContext,
                                            @NotNull Consumer<? super Trinity<DiagramProvider<Object>, Object, Collection<Object>>> onChoose) {
    JBPopupFactory.getInstance()
      .createPopupChooserBuilder(providersWithData)
      .setTitle(DiagramBundle.message("select.uml.provider"))
      .setRenderer(SimpleListCellRenderer.create((label, item, index) -> {
        // Each row shows the provider's name refined by the element and extra elements, plus the
        // same icon update would use.
        label.setText(item.first.getRefinedPresentableName(item.second, item.third));
        label.setIcon(item.first.getActionIcon(isPopup()));
      }))
      .setResizable(false)
      .setMovable(false)
      .setItemChosenCallback(onChoose)
      .createPopup().showInBestPositionFor(dataContext);
  }

  @SuppressWarnings("MethodMayBeStatic")
  protected void logStatistics(@NotNull Project project,
                               @NotNull DiagramProvider<Object> chosenProvider,
                               @Nullable Object element,
                               @NotNull Collection<Object> additionalElements) {
    // Records both the diagram-usage event and the feature id, which subclasses may override.
    DiagramUsagesCollector.logShowDiagram(project, chosenProvider, element, additionalElements);
    FeatureUsageTracker.getInstance().triggerFeatureUsed(getFeatureId());
  }

  protected void showUnderProgress(@NotNull Project project,
                                   @NotNull DiagramProvider<Object> provider,
                                   @Nullable Object element,
                                   @NotNull Collection<Object> additionalElements,
                                   @NotNull RelativePoint popupLocation) {
    // With no element from the context, the first extra element becomes the main one; for element
    // null and extras [A, B], main is A and extras become [B]; with both empty, main is null.
    final Object mainElement = element != null ? element :  ContainerUtil.getFirstItem(additionalElements);
    // Keeps fillDataModel from adding the main element a second time; if it is not in the list
    // this does nothing.
    additionalElements.remove(mainElement);
    // Popups and calls from a list run directly on the current thread without a progress dialog.
    if (isUnderProgress() && !isCalledFromJList() && !isPopup()) {
      // Blocks until the build runnable finishes; the progress is indeterminate and the user may
      // cancel.
      ProgressManager.getInstance().runProcessWithProgressSynchronously(() -> {
        ProgressManager.getInstance().getProgressIndicator().setIndeterminate(true);
        run(show(project, provider, mainElement, additionalElements, popupLocation));
      }, DiagramBundle.message("building.diagram", provider.getRefinedPresentableName(element, additionalElements)), true, project);
    }
    else {
      run(show(project, provider, mainElement, additionalElements, popupLocation));
    }
  }

  protected @Nullable Runnable show(@NotNull Project project,
                                    @NotNull DiagramProvider<Object> provider,
                                    @Nullable Object element,
                                    @NotNull Collection<Object> additionalElements,
                                    @NotNull RelativePoint popupLocation) {
    // The runnable does the whole build; overrides may return null, which run tolerates.
    return () -> {
      Trinity<UmlVirtualFile, DiagramBuilder, DiagramDataModel<Object>> initializedHolders =
        WriteAction.computeAndWait(() -> {
          UmlVirtualFile file = initializeDiagramVirtualFile(project, provider, element, additionalElements);
          if (file == null) return null;

          DiagramBuilder builder = initializeDiagramBuilder(project, provider, element, file);
          if (builder == null) return null;

          DiagramDataModel<Object> model = builder.getDataModel();
          fillDataModel(model, additionalElements);
          // Scope setup uses the main element, which may be the fallback taken from the extra
          // elements.
          model.setupScopeManager(element, false);
          return Trinity.create(file, builder, model);
        });
      if (initializedHolders == null) return;
      UmlVirtualFile file = initializedHolders.first;
      DiagramBuilder builder = initializedHolders.second;
      DiagramDataModel<Object> dataModel = initializedHolders.third;

      // Runs on the UI thread once the model is ready; the after-show step is queued only if a
      // show callback exists and has run.
      Runnable dataModelInitializedCallback = () -> {
        Runnable showCallback = showReadyDiagramCallback(element, additionalElements, builder, file, popupLocation);
        if (showCallback != null) {
          showCallback.run();
          invokeLater(afterDiagramIsShownCallback(element, additionalElements, builder, file, popupLocation));
        }
      };

      if (dataModel instanceof AsyncDataLoader) {
        // Only success queues the callback; on failure or cancellation nothing is shown.
        initializeDataModelAsync(dataModel).onSuccess(o -> ApplicationManager.getApplication().invokeLater(dataModelInitializedCallback));
      }
      else {
        // The synchronous refresh happens under a write lock before the callback is queued, so the
        // callback sees a finished model.
        WriteAction.runAndWait(() -> initializeDataModel(dataModel));
        ApplicationManager.getApplication().invokeLater(dataModelInitializedCallback);
      }
    };
  }

  @RequiresReadLock
  protected @Nullable UmlVirtualFile initializeDiagramVirtualFile(@NotNull Project project,
                                                                  @NotNull DiagramProvider<Object> provider,
                                                                  @Nullable Object element,
                                                                  @NotNull Collection<Object> additionalElements) {
    String virtualFileName = "uml://" + provider.getID() + "/" + provider.getVfsResolver().getQualifiedName(element);
    VirtualFile candidate = VirtualFileManager.getInstance().findFileByUrl(virtualFileName);
    // A null or non-UML result from the file system ends the build with no diagram.
    if (!(candidate instanceof UmlVirtualFile)) return null;
    UmlVirtualFile file = (UmlVirtualFile)candidate;
    final String editorTitle = provider.getElementManager().getEditorTitle(element, additionalElements);
    // A null title leaves the file's existing presentable name.
    if (editorTitle != null) {
      file.setPresentableName(editorTitle);
    }
    // An already bound project is kept; only an unbound file gets this one.
    if (file.getProject() == null) {
      file.setProject(project);
    }
    // The file remembers the main element under the provider's key.
    file.putUserData(DiagramProvider.ORIGINAL_ELEMENT, element);
    return file;
  }

  @RequiresWriteLock
  protected @Nullable DiagramBuilder initializeDiagramBuilder(@NotNull Project project,
                                                              @NotNull DiagramProvider<?> provider,
                                                              @Nullable Object element,
                                                              @NotNull UmlVirtualFile file) {
    // The builder takes its popup mode from isPopup before its presentation actions are
    // registered.
    UmlGraphBuilder builder = UmlGraphBuilderFactory.create(project, provider, element, file);
    builder.setPopupMode(isPopup());
    builder.getPresentationModel().registerActions();
    return builder;
  }

  @RequiresWriteLock
  protected void fillDataModel(@NotNull DiagramDataModel<Object> dataModel, @NotNull Collection<Object> additionalElements) {
    // Adds the remaining extra elements in collection order; the main element was removed earlier.
    for (Object element : additionalElements) {
      dataModel.addElement(element);
    }
  }

  @RequiresWriteLock
  protected void initializeDataModel(@NotNull DiagramDataModel<?> dataModel) {
    // Refreshes first, then marks the model finished, matching the async path's order.
    dataModel.refreshDataModel();
    dataModel.setModelInitializationFinished();
  }

  protected Promise<?> initializeDataModelAsync(@NotNull DiagramDataModel<?> dataModel) {
    Project project = dataModel.getProject();

    // The cast holds for calls from show, which checks for AsyncDataLoader first.
    return ((AsyncDataLoader)dataModel).refreshDataModelAsync()
      .onSuccess(o -> DumbService.getInstance(project).smartInvokeLater(() -> {
        if (!project.isDisposed()) dataModel.setModelInitializationFinished();
      }))
      .onError(t -> {
        // Cancellations are ignored silently; any other failure is logged as an error.
        if (!(t instanceof ProcessCanceledException) && !(t instanceof CancellationException)) {
          Logger.getInstance(ShowDiagram.class).error("Unable to refresh diagram model async", t);
        }
      });
  }

  /**
   * Without an override no show callback exists, so the diagram-ready step does nothing.
   */
  protected @Nullable Runnable showReadyDiagramCallback(@Nullable Object element,
                                                        @NotNull Collection<Object> additionalElements,
                                                        @NotNull DiagramBuilder builder,
                                                        @NotNull UmlVirtualFile file,
                                                        @NotNull RelativePoint popupLocation) {
    return null;
  }

  protected @Nullable Runnable afterDiagramIsShownCallback(@Nullable Object element,
                                                           @NotNull Collection<Object> additionalElements,
                                                           @NotNull DiagramBuilder builder,
                                                           @NotNull UmlVirtualFile file,
                                                           @NotNull RelativePoint popupLocation) {
    return () -> {
      DiagramFileEditor editor = builder.getEditor();
      // Only the first opening of the editor triggers a full update and fitting the content to the
      // view.
      if (editor != null && editor.isOpenedForTheFirstTime()) {
        builder.update(false, true);
        builder.getGraphBuilder().fitContent();
      }

      final Graph2DView view = builder.getView();
      view.adjustScrollBarVisibility();
      view.adjustScrollBarVisibility();
    };
  }

  /**
   * Null-tolerant helper so optional callbacks need no caller-side checks.
   */
  protected static void run(@Nullable Runnable runnable) {
    if (runnable != null) runnable.run();
  }

  /**
   * Queues on the UI thread, skipping null callbacks.
   */
  protected static void invokeLater(@Nullable Runnable r) {
    if (r != null) ApplicationManager.getApplication().invokeLater(r);
  }

  /**
   * Subclasses return a provider here to restrict lookup to it alone.
   */
  public @Nullable DiagramProvider<?> getForcedProvider(@NotNull AnActionEvent e) {
    return null;
  }

  private @NotNull
  @SuppressWarnings("SSBasedInspection")
  Stream<? extends DiagramProvider<?>> findAppropriateProvidersForThisAction(@NotNull AnActionEvent e) {
    // Passes any forced provider through, so subclasses narrow the search without changing
    // findProviders.
    return findProviders(e, getForcedProvider(e));
  }

  /**
   * @param e action event
   * @return Stream of DiagramProviders which can handle data in current action context
   */
  public static @NotNull
  @SuppressWarnings("SSBasedInspection")
  Stream<? extends DiagramProvider<?>> findProviders(@NotNull AnActionEvent e) {
    // Searches all registered providers.
    return findProviders(e, null);
  }

  /**
   * @param e              action event
   * @param forcedProvider forced DiagramProvider which may be embedded in current action context
   * @return forcedProvider if given and it can handle data in current action context, otherwise Stream of all DiagramProviders
   * which can handle data in current action context
   */
  public static @NotNull
  @SuppressWarnings("SSBasedInspection")
  Stream<@NotNull ? extends DiagramProvider<?>> findProviders(@NotNull AnActionEvent e, @Nullable DiagramProvider<?> forcedProvider) {
    Project project = e.getProject();
    if (project == null) return Stream.empty();
    // Dumb mode is read once per call, so every provider in this stream is filtered against the
    // same state.
    boolean isDumb = DumbService.isDumb(project);
    Stream<? extends DiagramProvider<?>> stream =
      forcedProvider != null ? Stream.of(forcedProvider) : DiagramProvider.DIAGRAM_PROVIDER.getExtensionList().stream();

    return stream.filter(provider -> {
      // During indexing only dumb-aware providers pass.
      if (isDumb && !DumbService.isDumbAware(provider)) {
        return false;
      }
      DiagramElementManager<?> manager = provider.getElementManager();
      // The single context element is tried first, then the first of the element list; the
      // provider passes only if it can build from that candidate, and no candidate means it fails.
      return Optional.ofNullable(manager.findInDataContext(e.getDataContext()))
        .or(() -> manager.findElementsInDataContext(e.getDataContext()).stream().findFirst())
        .map(manager::canBeBuiltFrom)
        .orElse(false);
    });
  }
}
