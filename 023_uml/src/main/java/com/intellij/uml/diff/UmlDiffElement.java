/*
 * Holds what a change diagram node stands for: the VCS and revision, either the opened file or a
 * PSI element with its change tracker, and the element's file status. The file constructor sets
 * status NOT_CHANGED with no element or tracker, and the element constructor sets no file.
 * getChanges asks the tracker for the element's changed content and wraps each entry in a
 * NodeElementHolder, which renders its name and type in that entry's status colour. acceptChange
 * picks the changes provider for a VCS change by the changed file's type and name.
 */
package com.intellij.uml.diff;

import com.intellij.diagram.ChangeTracker;
import com.intellij.diagram.DiagramChangesProvider;
import com.intellij.openapi.vcs.AbstractVcs;
import com.intellij.openapi.vcs.FileStatus;
import com.intellij.openapi.vcs.FilePath;
import com.intellij.openapi.vcs.changes.Change;
import com.intellij.openapi.vcs.changes.ContentRevision;
import com.intellij.openapi.vcs.history.VcsFileRevision;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiNamedElement;
import com.intellij.ui.SimpleColoredText;
import com.intellij.ui.SimpleTextAttributes;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An element of a change diagram: a changed element a tracker found (or a whole changed file), or
 * the file revision a diagram is opened for.
 */
final class UmlDiffElement {
  @Nullable private final AbstractVcs myVcs;
  @Nullable private final VcsFileRevision myRevision;
  @Nullable private final VirtualFile myInitialFile;
  @Nullable private final PsiNamedElement myElement;
  @Nullable private final ChangeTracker myTracker;
  @NotNull private final FileStatus myStatus;

  /** The revision of the file a change diagram is opened for. */
  UmlDiffElement(@Nullable AbstractVcs vcs, @Nullable VcsFileRevision revision, @NotNull VirtualFile file) {
    // The opened file itself counts as unchanged and has no tracker, so getChanges gives it no
    // rows.
    this(vcs, revision, null, file, null, FileStatus.NOT_CHANGED);
  }

  UmlDiffElement(@Nullable AbstractVcs vcs, @Nullable VcsFileRevision revision, @Nullable PsiNamedElement element,
                 @Nullable ChangeTracker tracker, @NotNull FileStatus status) {
    this(vcs, revision, element, null, tracker, status);
  }

  private UmlDiffElement(@Nullable AbstractVcs vcs, @Nullable VcsFileRevision revision, @Nullable PsiNamedElement element,
                         @Nullable VirtualFile file, @Nullable ChangeTracker tracker, @NotNull FileStatus status) {
    myVcs = vcs;
    myRevision = revision;
    myElement = element;
    myInitialFile = file;
    myTracker = tracker;
    myStatus = status;
  }

  /** The first registered changes provider that tracks the changed file, or null. */
  @Nullable
  static DiagramChangesProvider acceptChange(@NotNull Change change) {
    // Prefers the after revision and falls back to the before one; with neither there is no path
    // to test, so no provider is chosen.
    ContentRevision revision = change.getAfterRevision() != null ? change.getAfterRevision() : change.getBeforeRevision();
    if (revision == null) return null;
    FilePath path = revision.getFile();
    // Providers are tried in extension order and the first whose accept matches wins, e.g. a path
    // ending in .java goes to a provider that accepts .java names.
    for (DiagramChangesProvider provider : DiagramChangesProvider.EP.getExtensionList()) {
      if (provider.accept(path.getFileType(), path.getName())) return provider;
    }
    return null;
  }

  @Nullable
  AbstractVcs getVcs() {
    return myVcs;
  }

  @Nullable
  VcsFileRevision getRevision() {
    return myRevision;
  }

  @Nullable
  VirtualFile getInitialVirtualFile() {
    return myInitialFile;
  }

  @Nullable
  PsiNamedElement getElement() {
    return myElement;
  }

  @Nullable
  ChangeTracker getTracker() {
    return myTracker;
  }

  @NotNull
  FileStatus getNodeStatus() {
    return myStatus;
  }

  String getNodeName() {
    if (myElement != null) return myElement.getName();
    // The element's name, else the opened file's name, else an empty string.
    return myInitialFile == null ? "" : myInitialFile.getName();
  }

  /** The node's rows: the changed content the tracker finds in the element, in its status colour. */
  @SuppressWarnings("unchecked")
  Object @NotNull [] getChanges() {
    // Without a tracker or an element, as for the opened-file element, the node has no rows.
    if (myTracker == null || myElement == null) return new Object[0];
    List<NodeElementHolder> result = new ArrayList<>();
    // Each entry is a changed sub-element with its own status, and that status, not the node's,
    // gives the row its colour.
    Map<PsiNamedElement, FileStatus> content = myTracker.getNodeContent(myElement);
    for (Map.Entry<PsiNamedElement, FileStatus> entry : content.entrySet()) {
      result.add(new NodeElementHolder(myTracker.getPresentableName(entry.getKey()), myTracker.getType(entry.getKey()), entry.getValue()));
    }
    return result.toArray();
  }

  /** One changed row of a node: name and type in the colour of the change. */
  static final class NodeElementHolder {
    private final String myName;
    private final String myType;
    private final FileStatus myStatus;

    NodeElementHolder(String name, String type, @NotNull FileStatus status) {
      myName = name;
      myType = type;
      myStatus = status;
    }

    SimpleColoredText getName() {
      // String.valueOf turns a null name into the text "null", while a null type below becomes
      // empty text.
      return new SimpleColoredText(String.valueOf(myName), new SimpleTextAttributes(SimpleTextAttributes.STYLE_PLAIN, myStatus.getColor()));
    }

    SimpleColoredText getType() {
      return new SimpleColoredText(myType == null ? "" : myType, new SimpleTextAttributes(SimpleTextAttributes.STYLE_PLAIN, myStatus.getColor()));
    }

    @NotNull
    FileStatus getStatus() {
      return myStatus;
    }

    @Override
    public String toString() {
      return myName;
    }
  }
}
