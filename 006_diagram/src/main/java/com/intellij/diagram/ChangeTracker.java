package com.intellij.diagram;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vcs.FileStatus;
import com.intellij.openapi.vcs.changes.PsiChangeTracker;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.util.PsiFilter;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Compares two versions of a file for a change diagram: the node elements (N) that changed, their
 * changed content (C), and the relationships (from references R) between nodes.
 */
public abstract class ChangeTracker<N extends PsiNamedElement, C extends PsiNamedElement, R extends PsiElement> {
  /** The kinds of edges between changed nodes. */
  public enum EdgeType { EXTENDS, IMPLEMENTS, INNER }

  /** A relationship from one node to another, named by qualified names, with its change status. */
  public static class RelationshipInfo {
    /**
     * A shared empty array.
     */
    public static final RelationshipInfo[] EMPTY = new RelationshipInfo[0];

    public final String fromFQN;
    public final String toFQN;
    public final EdgeType type;
    public final FileStatus status;

    public RelationshipInfo(String fromFQN, String toFQN, @NotNull EdgeType type, @NotNull FileStatus status) {
      this.fromFQN = fromFQN;
      this.toFQN = toFQN;
      this.type = type;
      this.status = status;
    }
  }

  @NotNull private final Project myProject;
  @Nullable private final PsiFile myBefore;
  @Nullable private final PsiFile myAfter;

  protected ChangeTracker(@NotNull Project project, @Nullable PsiFile before, @Nullable PsiFile after) {
    myProject = project;
    myBefore = before;
    myAfter = after;
  }

  @NotNull
  public Project getProject() {
    return myProject;
  }

  @Nullable
  public PsiFile getBefore() {
    return myBefore;
  }

  @Nullable
  public PsiFile getAfter() {
    return myAfter;
  }

  /** The after version, or the before version of a deleted file. */
  @NotNull
  public PsiFile getNotNullFile() {
    // The after version is preferred; a tracker needs at least one of the two files.
    PsiFile file = myAfter != null ? myAfter : myBefore;
    assert file != null : "Change tracker without files";
    return file;
  }

  public abstract PsiFilter<N>[] getNodeFilters();

  public abstract PsiFilter<C>[] getNodeContentFilters();

  public abstract PsiFilter<R>[] getRelationshipFilters();

  /** The node elements that changed, with their status. */
  public abstract Map<N, FileStatus> getNodeElements();

  public abstract RelationshipInfo[] getRelationships();

  /** The node element of the name, e.g. an unchanged target of a relationship; null when there is none. */
  @Nullable
  public abstract PsiNamedElement findElementByFQN(@NotNull Project project, @NotNull String fqn);

  /** Whether the content element belongs to the node element. */
  public abstract boolean isContainerFor(@NotNull N node, @NotNull C element);

  public abstract String getQualifiedName(@NotNull N element, @Nullable VirtualFile containingFile);

  public String getPresentableName(@NotNull C element) {
    return element.getName();
  }

  /** The type shown beside a content element; none by default. */
  public String getType(@NotNull C element) {
    // Empty rather than null.
    return "";
  }

  /** The changed content of the node, with its status, by each content filter. */
  @NotNull
  public Map<C, FileStatus> getNodeContent(@NotNull N node) {
    // A LinkedHashMap keeps the order in which the filters find the elements. An element found by
    // two filters keeps its first position but takes the later status.
    Map<C, FileStatus> result = new LinkedHashMap<>();
    for (PsiFilter<C> filter : getNodeContentFilters()) {
      // The after file comes first, then the before file.
      for (Map.Entry<C, FileStatus> entry : PsiChangeTracker.getElementsChanged(myAfter, myBefore, filter).entrySet()) {
        if (isContainerFor(node, entry.getKey())) result.put(entry.getKey(), entry.getValue());
      }
    }
    return result;
  }
}
