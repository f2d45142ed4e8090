/*
 * Checks that registered providers are found by ID once plug-ins load, and that a provider's
 * message bus listener redraws the graph only while a diagram file is the selected editor.
 */
package com.intellij.diagram;

import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.mock.MockProject;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.graph.view.Graph2D;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.impl.PsiDocumentTransactionListener;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class DiagramProviderTest {
  @Test
  void registeredProvidersAreFoundByTheirId() {
    TestProvider provider = TestProvider.registered();
    // An empty failure list means the diagram plug-in loaded without errors, so the lookups below
    // test registration and not a broken load.
    assertEquals(List.of(), PluginManagerCore.getPlugin("com.intellij.diagram").getFailures());
    assertSame(provider, DiagramProvider.findByID("TEST"));
    assertEquals("Test", DiagramProvider.findByID("TEST").getPresentableName());
    // Unknown and null IDs are expected to give null rather than throw.
    assertNull(DiagramProvider.findByID("OTHER"));
    assertNull(DiagramProvider.findByID(null));
    // the bundle's action name by default
    assertEquals("Diagram", DiagramProvider.findByID("TEST").getActionName(false));
  }

  @Test
  void graphIsRedrawnOnceAfterPsiChangeWhileADiagramIsSelected() {
    MockProject project = new MockProject();
    // A one-slot array lets the anonymous Graph2D count calls, because captured locals must be
    // effectively final.
    int[] redraws = {0};
    Graph2D graph = new Graph2D() {
      @Override
      public void updateViews() {
        redraws[0]++;
      }
    };
    PsiDocumentTransactionListener listener =
      (PsiDocumentTransactionListener)TestProvider.registered().getMessageBusListener(project, graph).getListener();

    FileEditorManager.getInstance(project).openFile(file("Main.java"), true);
    listener.transactionCompleted(null, null);
    // With a Java file selected, a finished transaction is expected to cause no redraw.
    assertEquals(0, redraws[0]);

    FileEditorManager.getInstance(project).openFile(file("classes.uml"), true);
    listener.transactionStarted(null, null);
    listener.transactionCompleted(null, null);
    // With the .uml file selected, a started/completed pair is expected to cause exactly one
    // redraw.
    assertEquals(1, redraws[0]);
  }

  private static VirtualFile file(String name) {
    // A minimal file that has only a name and no parent.
    return new VirtualFile() {
      @Override public String getName() { return name; }
      @Override public VirtualFile getParent() { return null; }
    };
  }
}
