/*
 * Tests the diff diagram provider and supplies fixtures that the other diff tests share.
 * ClsProvider takes every file whose name ends in ".cls" and answers with a fixed tracker: nodes A
 * and B, the member "area" of A, and three relationships, of which only the one to C has a target
 * it can resolve. The static revision helper builds a content revision from a path and a text, and
 * ShowChangesActionTest and ShowDiffOnUmlActionTest import it to build their changes. The test
 * here checks that the provider cannot be constructed while the platform prefix names the web
 * flavour, and that the host still registers its own instance.
 */
package com.intellij.uml.diff;

import com.intellij.diagram.ChangeTracker;
import com.intellij.diagram.DiagramChangesProvider;
import com.intellij.diagram.DiagramProvider;
import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.extensions.ExtensionNotApplicableException;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.PlainTextFileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vcs.FilePath;
import com.intellij.openapi.vcs.FileStatus;
import com.intellij.openapi.vcs.changes.ContentRevision;
import com.intellij.openapi.vcs.history.VcsRevisionNumber;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.util.PsiFilter;
import com.intellij.util.PlatformUtils;

import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class DiffUmlDataModelTest {
  /** A named element of a tracked file. */
  record Named(String name) implements PsiNamedElement {
    /**
     * The name and the text are the same string, so an element reads back as the name it was built
     * with; it has no tree node and no parent.
     */
    @Override public String getName() { return name; }
    @Override public ASTNode getNode() { return null; }
    @Override public String getText() { return name; }
    @Override public PsiElement getParent() { return null; }
  }

  /** Tracks "*.cls" files: changed classes A (modified, gains "area") and B (added); B extends A, A implements the unchanged C, B uses a missing D. The tests' plugin.xml registers it. */
  static final class ClsProvider extends DiagramChangesProvider {
    @Override
    public boolean accept(FileType type, String filename) {
      // Only the file name decides; the file type argument is never read.
      return filename.endsWith(".cls");
    }

    @Override
    public ChangeTracker<?, ?, ?> createTracker(Project project, PsiFile before, PsiFile after) {
      return new ChangeTracker<Named, Named, PsiElement>(project, before, after) {
        @Override public PsiFilter<Named>[] getNodeFilters() { return null; }
        @Override public PsiFilter<Named>[] getNodeContentFilters() { return null; }
        @Override public PsiFilter<PsiElement>[] getRelationshipFilters() { return null; }
        @Override public Map<Named, FileStatus> getNodeElements() {
          // Map.of compares keys by record equality, so any Named("A") is the same key; C is not
          // in this map.
          return Map.of(new Named("A"), FileStatus.MODIFIED, new Named("B"), FileStatus.ADDED);
        }
        @Override public RelationshipInfo[] getRelationships() {
          // D is a name that findElementByFQN cannot resolve; the diagram tests expect no D node
          // and no B to D edge, while A to C resolves and C appears as an unchanged node.
          return new RelationshipInfo[]{new RelationshipInfo("B", "A", EdgeType.EXTENDS, FileStatus.ADDED),
            new RelationshipInfo("A", "C", EdgeType.IMPLEMENTS, FileStatus.MODIFIED),
            new RelationshipInfo("B", "D", EdgeType.IMPLEMENTS, FileStatus.ADDED)};
        }
        // Only "C" resolves; any other name, "D" included, gives null.
        @Override public PsiNamedElement findElementByFQN(Project project, String fqn) { return fqn.equals("C") ? new Named("C") : null; }
        @Override public boolean isContainerFor(Named node, Named element) { return false; }
        /** A gained member "area". */
        @Override public Map<Named, FileStatus> getNodeContent(Named node) {
          // Every node other than A gets an empty map, so B has no changed members.
          return node.name().equals("A") ? Map.of(new Named("area"), FileStatus.ADDED) : Map.of();
        }
        // Qualified names are the plain names, the same strings that the relationships above use
        // as their ends.
        @Override public String getQualifiedName(Named element, VirtualFile file) { return element.getName(); }
      };
    }
  }

  /**
   * The file name is the text after the last '/', so "/p/Shapes.cls" gives "Shapes.cls"; a path
   * with no '/' is its own name, since lastIndexOf returns -1. The revision number is always "1".
   */
  static ContentRevision revision(String path, String content) {
    FilePath filePath = new FilePath() {
      @Override public String getPath() { return path; }
      @Override public String getName() { return path.substring(path.lastIndexOf('/') + 1); }
      @Override public FileType getFileType() { return PlainTextFileType.INSTANCE; }
      // Each call makes a new VirtualFile. Its name goes through filePath(), because inside this
      // inner class "this" would mean the VirtualFile, not the FilePath.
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
  void providerRefusesItselfOnTheWebFlavour() {
    // setProperty returns the previous value, or null if there was none; the finally block uses it
    // to put the property back as it was before this test.
    String old = System.setProperty(PlatformUtils.PLATFORM_PREFIX_KEY, PlatformUtils.WEB_PREFIX);
    try {
      // The constructor, passed as a method reference, must throw inside assertThrows.
      assertThrows(ExtensionNotApplicableException.class, DiffUmlProvider::new);
    }
    finally {
      if (old == null) System.clearProperty(PlatformUtils.PLATFORM_PREFIX_KEY);
      else System.setProperty(PlatformUtils.PLATFORM_PREFIX_KEY, old);
    }
    // the registered provider is made as the host makes it, behind that check, not taken from INSTANCE
    PluginManagerCore.loadPlugins();
    assertNotSame(DiffUmlProvider.INSTANCE, DiagramProvider.findByID("DIFF"));
    assertInstanceOf(DiffUmlProvider.class, DiagramProvider.findByID("DIFF"));
  }
}
