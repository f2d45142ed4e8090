package com.intellij.uml.diff;

import com.intellij.diagram.ChangeTracker;
import com.intellij.diagram.DiagramChangesProvider;
import com.intellij.diagram.DiagramEdge;
import com.intellij.diagram.DiagramNode;
import com.intellij.lang.ASTNode;
import com.intellij.mock.MockProject;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.extensions.ExtensionNotApplicableException;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.PlainTextFileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vcs.FilePath;
import com.intellij.openapi.vcs.FileStatus;
import com.intellij.openapi.vcs.changes.Change;
import com.intellij.openapi.vcs.changes.ContentRevision;
import com.intellij.openapi.vcs.changes.LocalChangeList;
import com.intellij.openapi.vcs.history.VcsRevisionNumber;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.util.PsiFilter;
import com.intellij.util.PlatformUtils;

import java.util.*;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class DiffUmlDataModelTest {
  private final Disposable myDisposable = Disposer.newDisposable();

  @AfterEach
  void tearDown() {
    Disposer.dispose(myDisposable);
  }

  /** A named element of a tracked file. */
  record Named(String name) implements PsiNamedElement {
    @Override public String getName() { return name; }
    @Override public ASTNode getNode() { return null; }
    @Override public String getText() { return name; }
    @Override public PsiElement getParent() { return null; }
  }

  /** Tracks "*.cls" files: changed classes A (modified) and B (added); B extends A, A implements the unchanged C, B uses a missing D. */
  static final class ClsProvider extends DiagramChangesProvider {
    @Override
    public boolean accept(FileType type, String filename) {
      return filename.endsWith(".cls");
    }

    @Override
    public ChangeTracker<?, ?, ?> createTracker(Project project, PsiFile before, PsiFile after) {
      return new ChangeTracker<Named, Named, PsiElement>(project, before, after) {
        @Override public PsiFilter<Named>[] getNodeFilters() { return null; }
        @Override public PsiFilter<Named>[] getNodeContentFilters() { return null; }
        @Override public PsiFilter<PsiElement>[] getRelationshipFilters() { return null; }
        @Override public Map<Named, FileStatus> getNodeElements() {
          return Map.of(new Named("A"), FileStatus.MODIFIED, new Named("B"), FileStatus.ADDED);
        }
        @Override public RelationshipInfo[] getRelationships() {
          return new RelationshipInfo[]{new RelationshipInfo("B", "A", EdgeType.EXTENDS, FileStatus.ADDED),
            new RelationshipInfo("A", "C", EdgeType.IMPLEMENTS, FileStatus.MODIFIED),
            new RelationshipInfo("B", "D", EdgeType.IMPLEMENTS, FileStatus.ADDED)};
        }
        @Override public PsiNamedElement findElementByFQN(Project project, String fqn) { return fqn.equals("C") ? new Named("C") : null; }
        @Override public boolean isContainerFor(Named node, Named element) { return false; }
        @Override public String getQualifiedName(Named element, VirtualFile file) { return element.getName(); }
      };
    }
  }

  static ContentRevision revision(String path, String content) {
    FilePath filePath = new FilePath() {
      @Override public String getPath() { return path; }
      @Override public String getName() { return path.substring(path.lastIndexOf('/') + 1); }
      @Override public FileType getFileType() { return PlainTextFileType.INSTANCE; }
      @Override public VirtualFile getVirtualFile() {
        return new VirtualFile() {
          @Override public String getName() { return filePath().getName(); }
          @Override public VirtualFile getParent() { return null; }
          @Override public String getPath() { return path; }
        };
      }
      private FilePath filePath() { return this; }
    };
    return new ContentRevision() {
      @Override public String getContent() { return content; }
      @Override public FilePath getFile() { return filePath; }
      @Override public VcsRevisionNumber getRevisionNumber() { return () -> "1"; }
    };
  }

  @Test
  void nodesAndEdgesOfALocalChangeList() {
    DiagramChangesProvider.EP.getPoint().registerExtension(new ClsProvider(), myDisposable);
    List<Change> changes = new ArrayList<>(List.of(
      new Change(revision("/p/Shapes.cls", "old"), revision("/p/Shapes.cls", "new")),
      new Change(revision("/p/notes.txt", "a"), revision("/p/notes.txt", "b")),
      new Change(revision("/p/old.txt", "x"), null),
      new Change(revision("/p/old.txt", "x"), revision("/p/moved.txt", "x"))));
    DiffUmlDataModel model = new DiffUmlDataModel(new MockProject(), null, new LocalChangeList("1", "Default", changes));

    Set<String> nodes = model.getNodes().stream().map(model::getNodeName).collect(Collectors.toSet());
    // the deletion of old.txt is the move's before side, so only the move stays
    assertEquals(Set.of("A", "B", "C", "notes.txt", "moved.txt"), nodes);
    Set<String> edges = new HashSet<>();
    for (DiagramEdge<UmlDiffElement> edge : model.getEdges()) {
      edges.add(name(edge.getSource()) + " " + edge.getRelationship() + " " + name(edge.getTarget()));
    }
    assertEquals(Set.of("B EXTENDS A", "A IMPLEMENTS C"), edges);
    DiagramNode<UmlDiffElement> c = model.getNodes().stream().filter(n -> name(n).equals("C")).findFirst().orElseThrow();
    assertSame(FileStatus.NOT_CHANGED, c.getIdentifyingElement().getNodeStatus());
  }

  @Test
  void providerRefusesItselfOnTheWebFlavour() {
    String old = System.setProperty(PlatformUtils.PLATFORM_PREFIX_KEY, PlatformUtils.WEB_PREFIX);
    try {
      assertThrows(ExtensionNotApplicableException.class, DiffUmlProvider::new);
    }
    finally {
      if (old == null) System.clearProperty(PlatformUtils.PLATFORM_PREFIX_KEY);
      else System.setProperty(PlatformUtils.PLATFORM_PREFIX_KEY, old);
    }
    assertEquals("DIFF", new DiffUmlProvider().getID());
  }

  private static String name(DiagramNode<UmlDiffElement> node) {
    return node.getIdentifyingElement().getNodeName();
  }
}
