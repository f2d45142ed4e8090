/*
 * Builds the nodes and edges of a diagram of VCS changes, taken either from a local change list or
 * from the changes loaded for one file revision. The constructor does all the work. It drops
 * deletions that duplicate a move, parses each change's before and after content into in-memory
 * PSI files, and asks the matching DiagramChangesProvider for a ChangeTracker. Each tracked
 * element becomes one node, keyed by language ID plus qualified name. A second pass turns each
 * tracker's relationships into edges, adding unchanged nodes for targets it can resolve. After
 * construction the state is fixed: the getters return copies, and refresh and addElement do
 * nothing.
 */
package com.intellij.uml.diff;

import com.intellij.diagram.ChangeTracker;
import com.intellij.diagram.DiagramChangesProvider;
import com.intellij.diagram.DiagramDataModel;
import com.intellij.diagram.DiagramEdge;
import com.intellij.diagram.DiagramNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.openapi.vcs.AbstractVcs;
import com.intellij.openapi.vcs.FilePath;
import com.intellij.openapi.vcs.FileStatus;
import com.intellij.openapi.vcs.VcsException;
import com.intellij.openapi.vcs.changes.Change;
import com.intellij.openapi.vcs.changes.ChangeList;
import com.intellij.openapi.vcs.changes.ContentRevision;
import com.intellij.openapi.vcs.changes.LocalChangeList;
import com.intellij.openapi.vcs.history.VcsFileRevision;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.PsiNamedElement;
import com.intellij.vcsUtil.VcsUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class DiffUmlDataModel extends DiagramDataModel<UmlDiffElement> {
  private final Map<String, UmlDiffNode> myNodes = new HashMap<>();
  private final ArrayList<UmlDiffEdge> myEdges = new ArrayList<>();
  /**
   * Holds the classes of providers that produced a tracker, which containsChangeProvider checks.
   * Providers are compared by class, not by instance.
   */
  private final Set<Class<? extends DiagramChangesProvider>> myChangeProviders = new HashSet<>();
  /**
   * An empty placeholder file that createPsiFile attaches to each parsed revision as its
   * ORIGINAL_FILE.
   */
  private PsiFile myStub;

  public DiffUmlDataModel(final Project project, final UmlDiffElement diffElement, LocalChangeList myChangeList) {
    super(project, DiffUmlProvider.INSTANCE);
    myStub = PsiFileFactory.getInstance(project).createFileFromText("stub.txt", "");
    // With no diffElement, the changes come from the given change list. Otherwise they are loaded
    // from the element's VCS for its revision number, and the result is cast to ChangeList below.
    final VcsFileRevision revision = diffElement == null ? null : diffElement.getRevision();
    Object list = diffElement == null ? myChangeList
                                      : diffElement.getVcs().loadRevisions(diffElement.getInitialVirtualFile(), diffElement.getRevision().getRevisionNumber());

    if (list != null) {
      // removeUnnecessary edits the collection it is given and returns that same collection.
      Collection<Change> changes = removeUnnecessary(((ChangeList)list).getChanges());
      List<ChangeTracker> trackers = new ArrayList<>();
      for (Change change : changes) {
        final DiagramChangesProvider changesProvider = UmlDiffElement.acceptChange(change);
        final PsiFile beforeFile = createPsiFile(project, change.getBeforeRevision());
        final PsiFile afterFile = createPsiFile(project, change.getAfterRevision());
        // A change is skipped entirely when neither of its revisions has readable content.
        if (beforeFile != null || afterFile != null) {
          VirtualFile file = change.getVirtualFile();
          // The VCS comes from the diff element if there is one, otherwise from the changed file;
          // with neither it stays null.
          AbstractVcs vcs = diffElement != null ? diffElement.getVcs() : file == null ? null : VcsUtil.getVcsFor(project, file);
          if(changesProvider != null) {
            final ChangeTracker tracker = changesProvider.createTracker(project, beforeFile, afterFile);
            if(tracker != null) {
              trackers.add(tracker);
              myChangeProviders.add(changesProvider.getClass());
              Map<PsiNamedElement, FileStatus> elements = tracker.getNodeElements();
              for (PsiNamedElement element : elements.keySet()) {
                UmlDiffNode node = new UmlDiffNode(new UmlDiffElement(vcs, revision, element, tracker, elements.get(element)));
                myNodes.put(createQualifiedName(tracker, element, file), node);
              }
            }
          }
          else {
            // Without a provider, the node stands for the whole file. It prefers the after version
            // and falls back to the before version when the after side has no content.
            UmlDiffElement element = new UmlDiffElement(vcs, diffElement == null ? null : revision, afterFile == null ? beforeFile : afterFile, null, change.getFileStatus());
            if(file != null) {
              // A change with no virtual file gets no node on this path.
              myNodes.put("unknown://" + file.getPath(), new UmlDiffNodeWithoutTracker(element, beforeFile, afterFile));
            }
          }
        }
      }
      // Edges are built only after every change has produced its nodes, so a relationship can join
      // elements from different changes when their keys share the language prefix.
      for (ChangeTracker tracker : trackers) {
        ChangeTracker.RelationshipInfo[] relationships = tracker.getRelationships();
        for (ChangeTracker.RelationshipInfo relationship : relationships) {
          UmlDiffNode fromNode = myNodes.get(createQualifiedName(tracker, relationship.fromFQN));
          UmlDiffNode toNode = myNodes.get(createQualifiedName(tracker, relationship.toFQN));
          // A target that is not among the changed elements is resolved through the tracker. It is
          // added as a NOT_CHANGED node with no VCS, revision or tracker. If the target cannot be
          // resolved, or the source node is missing, no edge is made.
          if (toNode == null) {
            PsiNamedElement resolved = tracker.findElementByFQN(project, relationship.toFQN);
            if(resolved != null) {
              toNode = new UmlDiffNode(new UmlDiffElement(null, null, resolved, null, FileStatus.NOT_CHANGED));
              myNodes.put(createQualifiedName(tracker, relationship.toFQN), toNode);
            }
          }
          if(fromNode != null && toNode != null) {
            myEdges.add(new UmlDiffEdge(fromNode, toNode, relationship));
          }
        }
      }
    }
  }

  public boolean containsChangeProvider(@NotNull DiagramChangesProvider provider) {
    return myChangeProviders.contains(provider.getClass());
  }

  /**
   * Turns an element into its node key through the tracker's qualified name for it in the given
   * file.
   */
  private static String createQualifiedName(ChangeTracker tracker, PsiNamedElement element, VirtualFile file) {
    return createQualifiedName(tracker, tracker.getQualifiedName(element, file));
  }

  private static String createQualifiedName(final ChangeTracker tracker, final String qualifiedName) {
    // The prefix comes from the tracker's file language, so equal names from different languages
    // get different keys.
    return tracker.getNotNullFile().getLanguage().getID() + "://" + qualifiedName;
  }

  /**
   * When a file's before path appears in both a DELETED and a MOVED change, the deletion is
   * removed from the collection and the move stands for it. All other changes pass through
   * unchanged.
   */
  private static Collection<Change> removeUnnecessary(Collection<Change> changeCollection) {
    Map<String, Change> deletions = new HashMap<>();
    Map<String, Change> moves = new HashMap<>();
    for (Change change : changeCollection) {
      if(change.getType() == Change.Type.DELETED) {
        final ContentRevision beforeRevision = change.getBeforeRevision();
        if(beforeRevision != null)
          deletions.put(beforeRevision.getFile().getPath(), change);
      }
      else if(change.getType() == Change.Type.MOVED) {
        final ContentRevision beforeRevision = change.getBeforeRevision();
        if(beforeRevision != null)
          moves.put(beforeRevision.getFile().getPath(), change);
      }
    }
    for (String filePath : moves.keySet()) {
      Change deletion = deletions.get(filePath);
      if(deletion != null) changeCollection.remove(deletion);
    }
    return changeCollection;
  }

  @Nullable
  private PsiFile createPsiFile(final Project project, @Nullable final ContentRevision revision) {
    if (revision != null) {
      final FilePath file = revision.getFile();
      String content = null;
      // If the revision's content cannot be loaded, the content stays null and the method returns
      // null.
      try {
        content = revision.getContent();
      }
      catch (VcsException e) {
        // ignore
      }
      if (content != null) {
        final PsiFile psiFile = PsiFileFactory.getInstance(project).createFileFromText(file.getName(), file.getFileType(), content);
        // Marks the placeholder file as the original of this in-memory file.
        psiFile.putUserData(PsiFileFactory.ORIGINAL_FILE, myStub);
        return psiFile;
      }
    }
    return null;
  }

  @Override
  @NotNull
  public Collection<DiagramNode<UmlDiffElement>> getNodes() {
    final Collection<UmlDiffNode> nodes = myNodes.values();
    // Returns a new list each time, so callers cannot alter the model's map.
    return new ArrayList<DiagramNode<UmlDiffElement>>(nodes);
  }

  @NotNull
  public Collection<DiagramEdge<UmlDiffElement>> getEdges() {
    return new ArrayList(myEdges);
  }

  @NotNull
  public String getNodeName(@NotNull final DiagramNode<UmlDiffElement> n) {
    String name = n.getIdentifyingElement().getNodeName();
    return name;
  }

  @Override
  public DiagramNode<UmlDiffElement> addElement(@Nullable UmlDiffElement element) {
    // Elements cannot be added; the node set is fixed by the constructor.
    return null;
  }

  @Override
  public void refreshDataModel() {

  }

  @Override
  @NotNull
  public ModificationTracker getModificationTracker() {
    // The count is always zero, so the model never reports a modification.
    ModificationTracker tracker = () -> 0;
    return tracker;
  }

  @Override
  public void dispose() {
  }
}
