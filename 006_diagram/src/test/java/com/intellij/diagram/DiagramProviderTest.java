package com.intellij.diagram;

import com.intellij.mock.MockProject;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.graph.view.Graph2D;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.impl.PsiDocumentTransactionListener;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class DiagramProviderTest {
  private final Disposable myRegistration = TestProvider.register();

  @AfterEach
  void unregister() {
    Disposer.dispose(myRegistration);
  }

  @Test
  void providersAreFoundByTheirId() {
    assertEquals("Test", DiagramProvider.findByID("TEST").getPresentableName());
    assertNull(DiagramProvider.findByID("OTHER"));
    assertNull(DiagramProvider.findByID(null));
    // defaults: the bundle's action name and one colour manager shared by all providers
    assertEquals("Diagram", DiagramProvider.findByID("TEST").getActionName(false));
    assertSame(new TestProvider().getColorManager(), DiagramProvider.findByID("TEST").getColorManager());
  }

  @Test
  void graphIsRedrawnOnceAfterPsiChangeWhileADiagramIsSelected() {
    FileTypeManager.getInstance().associateExtension(DiagramFileType.INSTANCE, "uml");
    MockProject project = new MockProject();
    int[] redraws = {0};
    Graph2D graph = new Graph2D() {
      @Override
      public void updateViews() {
        redraws[0]++;
      }
    };
    PsiDocumentTransactionListener listener =
      (PsiDocumentTransactionListener)DiagramProvider.findByID("TEST").getMessageBusListener(project, graph).getListener();

    FileEditorManager.getInstance(project).openFile(file("Main.java"), true);
    listener.transactionCompleted(null, null);
    assertEquals(0, redraws[0]);

    FileEditorManager.getInstance(project).openFile(file("classes.uml"), true);
    listener.transactionStarted(null, null);
    listener.transactionCompleted(null, null);
    assertEquals(1, redraws[0]);
  }

  private static VirtualFile file(String name) {
    return new VirtualFile() {
      @Override public String getName() { return name; }
      @Override public VirtualFile getParent() { return null; }
    };
  }
}
