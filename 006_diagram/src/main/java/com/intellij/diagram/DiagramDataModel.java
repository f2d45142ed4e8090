package com.intellij.diagram;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ModificationTracker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.Promise;

/**
 * The elements and relationships a diagram shows, with the notes attached to its nodes and the
 * scope, visibility and content settings that filter it. The model counts its own changes.
 */
public abstract class DiagramDataModel<T> implements ModificationTracker, Disposable {
  @NotNull private final Project myProject;
  @NotNull private final DiagramProvider<T> myProvider;
  /**
   * Insertion ordered, so notes keep the order they were added. The map is synchronized per call
   * only: iterating over it needs a lock on the map itself.
   */
  private final Map<DiagramNode<T>, DiagramNoteNode<T>> myNotes = Collections.synchronizedMap(new LinkedHashMap<>());
  @Nullable private DiagramBuilder myBuilder;
  @Nullable private T myOriginalElement;
  @Nullable private DiagramScopeManager<T> myScopeManager;
  @Nullable private DiagramVisibilityManager myVisibilityManager;
  @Nullable private DiagramNodeContentManager myNodeContentManager;
  private volatile boolean myShowDependencies;
  private volatile boolean myModelInitializationFinished;
  private volatile long myModificationCount;

  /** A model that refreshes its nodes and edges in the background rather than in refreshDataModel. */
  public interface AsyncDataLoader {
    @NotNull
    Promise<?> refreshDataModelAsync();
  }

  protected DiagramDataModel(@NotNull Project project, @NotNull DiagramProvider<T> provider) {
    myProject = project;
    myProvider = provider;
  }

  @NotNull
  public abstract Collection<? extends DiagramNode<T>> getNodes();

  @NotNull
  public abstract Collection<? extends DiagramEdge<T>> getEdges();

  @NotNull
  public abstract String getNodeName(@NotNull DiagramNode<T> node);

  /** Adds a node for the element, or returns null when the element is not shown. */
  @Nullable
  public abstract DiagramNode<T> addElement(@Nullable T element);

  /** Recomputes nodes and edges from the elements and the current settings. */
  public abstract void refreshDataModel();

  @NotNull
  public abstract ModificationTracker getModificationTracker();

  /** Removes the node from the model; the base keeps no nodes of its own. */
  public void removeNode(@NotNull DiagramNode<T> node) {
    // Subclasses that keep nodes should call this too, so the node's note goes and the count
    // moves.
    myNotes.remove(node);
    incModificationCount();
  }

  public void removeAll() {
    // A copy is iterated because removeNode may change the collection getNodes returns.
    for (DiagramNode<T> node : new ArrayList<DiagramNode<T>>(getNodes())) removeNode(node);
    // Also drops notes whose node was not in getNodes.
    myNotes.clear();
    incModificationCount();
  }

  /** Starts over from one element, which becomes the original element of the diagram. */
  public void rebuild(@Nullable T element) {
    // Order matters: the model is emptied first, then the new original element is recorded and
    // added, and only then are nodes and edges recomputed from it. With null the model ends empty,
    // with no original element.
    removeAll();
    myOriginalElement = element;
    if (element != null) addElement(element);
    refreshDataModel();
  }

  @Nullable
  public T getOriginalElement() {
    return myOriginalElement;
  }

  @NotNull
  public DiagramNoteNode<T> addNote(@NotNull DiagramNode<T> node, @NotNull String text) {
    DiagramNoteNode<T> note = new DiagramNoteNode<>(node, text);
    // One note per node: a second note on the same node replaces the first and keeps its place in
    // the order.
    myNotes.put(node, note);
    incModificationCount();
    return note;
  }

  /** The notes by the node each one annotates. */
  @NotNull
  public Map<DiagramNode<T>, DiagramNoteNode<T>> getNotes() {
    // The live map is returned; changes made through it do not move the modification count.
    return myNotes;
  }

  @NotNull
  public Project getProject() {
    return myProject;
  }

  @NotNull
  public DiagramProvider<T> getProvider() {
    return myProvider;
  }

  /** The builder showing this model; set by the builder when it is created. */
  public DiagramBuilder getBuilder() {
    // Null until a builder has been set.
    return myBuilder;
  }

  public void setBuilder(@Nullable DiagramBuilder builder) {
    myBuilder = builder;
  }

  @Nullable
  public DiagramScopeManager<T> getScopeManager() {
    return myScopeManager;
  }

  /** Creates the provider's scope manager for the diagram of the element, unless there is one that need not be replaced. */
  public void setupScopeManager(@Nullable T element, boolean replace) {
    // With replace false an existing manager is kept, so repeated calls create only one.
    if (myScopeManager == null || replace) myScopeManager = myProvider.createScopeManager(myProject);
  }

  @NotNull
  public synchronized DiagramVisibilityManager getVisibilityManager() {
    if (myVisibilityManager == null) myVisibilityManager = myProvider.createVisibilityManager();
    return myVisibilityManager;
  }

  @NotNull
  public synchronized DiagramNodeContentManager getNodeContentManager() {
    if (myNodeContentManager == null) myNodeContentManager = myProvider.createNodeContentManager();
    return myNodeContentManager;
  }

  public boolean isShowDependencies() {
    return myShowDependencies;
  }

  public void setShowDependencies(boolean showDependencies) {
    // Counts as a change even when the value does not change.
    myShowDependencies = showDependencies;
    incModificationCount();
  }

  public boolean isModelInitializationFinished() {
    return myModelInitializationFinished;
  }

  public void setModelInitializationFinished() {
    // One-way: nothing here clears the flag again.
    myModelInitializationFinished = true;
  }

  protected void incModificationCount() {
    myModificationCount++;
  }

  @Override
  public long getModificationCount() {
    return myModificationCount;
  }

  /** Creates a relationship between the nodes' elements and returns its edge; null when this model creates none. */
  @Nullable
  public DiagramEdge<T> createEdge(@NotNull DiagramNode<T> from, @NotNull DiagramNode<T> to) {
    // The base creates no relationships; override to let the user draw edges.
    return null;
  }
}
