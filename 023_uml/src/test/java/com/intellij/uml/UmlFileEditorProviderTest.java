package com.intellij.uml;

import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramProvider;
import com.intellij.diagram.TestProvider;
import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.mock.MockProject;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.graph.geom.YPoint;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.serviceContainer.AlreadyDisposedException;
import com.intellij.ui.EditorNotificationPanel;
import com.intellij.ui.EditorNotifications;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JComponent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.intellij.uml.Diagrams.*;
import static org.junit.jupiter.api.Assertions.*;

class UmlFileEditorProviderTest {
  /**
   * A saved TEST diagram with two nodes at fixed positions, zoom 2 and only the Methods category
   * on, so the test can read back b's position, the zoom and that Fields is off.
   */
  private static final String SAVED = """
    <Diagram>
      <ID>TEST</ID>
      <OriginalElement>a</OriginalElement>
      <nodes><node x="10.0" y="20.0">a</node><node x="30.0" y="40.0">b</node></nodes>
      <notes/>
      <edges/>
      <settings layout="RADIAL" zoom="2.0" showDependencies="false" x="0.0" y="0.0"/>
      <SelectedNodes><node>b</node></SelectedNodes>
      <Categories><Category>Methods</Category></Categories>
    </Diagram>""";

  private final MockProject myProject = new MockProject();
  @TempDir Path myDir;

  /**
   * Writes the text under the temporary directory and finds it in the local file system, so it can
   * be opened like any project file.
   */
  private VirtualFile saved(String name, String text) throws Exception {
    Path path = Files.writeString(myDir.resolve(name), text);
    return LocalFileSystem.getInstance().findFileByNioFile(path);
  }

  /**
   * Finds the EmptyDiagramProvider notification provider among the registered ones and asks it for
   * a panel on the editor's original file. A null result means no banner; the lookup throws if
   * that provider is not registered.
   */
  private JComponent banner(FileEditor editor) {
    EditorNotifications.Provider<?> provider = new ExtensionPointName<EditorNotifications.Provider<?>>("com.intellij.editorNotificationProvider").getExtensionList().stream()
      .filter(it -> it instanceof EmptyDiagramProvider.EditorNotificationProvider).findFirst().orElseThrow();
    return provider.createNotificationPanel(((UmlFileEditorImpl)editor).getOriginalVirtualFile(), editor, myProject);
  }

  @Test
  void aDiagramFileOpensAsTheDiagramOfItsProviderAndElement() {
    DiagramBuilder builder = show(myProject, "TEST/opened");
    // An empty failure list means the uml plug-in loaded without errors.
    assertEquals(List.of(), PluginManagerCore.getPlugin("com.intellij.uml").getFailures());
    assertSame(TestProvider.registered(), builder.getProvider());
    assertEquals(List.of("opened"), shown(builder));
    assertTrue(builder.getDataModel().isModelInitializationFinished());
    // The same path gives the same virtual file, and that file holds the builder of its open
    // editor.
    assertSame(builder, file("TEST/opened").getBuilder());
  }

  @Test
  void aSavedDiagramOpensWithItsStateAndIsSavedWhenClosedSoItOpensAgainWithItsChange() throws Exception {
    VirtualFile file = saved("classes.uml", SAVED);
    UmlFileEditorImpl editor = (UmlFileEditorImpl)open(myProject, file);
    DiagramBuilder builder = editor.getBuilder();
    assertEquals(List.of("a", "b"), shown(builder));
    assertEquals(new YPoint(30, 40), builder.getGraph().getLocation(builder.getNode(node(builder, "b"))));
    assertEquals(2.0, builder.getZoom());
    assertFalse(builder.getDataModel().getNodeContentManager().isCategoryEnabled(TestProvider.FIELDS));

    // Adding c and updating the graph changes the diagram, so closing its file has to write the
    // change into the .uml text.
    builder.getDataModel().addElement("c");
    builder.update(true, false);
    FileEditorManager.getInstance(myProject).closeFile(file);
    String written = new String(file.contentsToByteArray());
    assertTrue(written.contains(">c</node>") && written.contains("<ID>TEST</ID>"), written);
    // Reopening reads the written file back, so c is shown next to a and b.
    assertEquals(List.of("a", "b", "c"), shown(((UmlFileEditorImpl)open(myProject, file)).getBuilder()));
  }

  @Test
  void anUnknownProviderShowsTheEmptyDiagramWithItsBannerAndLeavesItsFileAlone() throws Exception {
    // GONE names no registered provider, so the editor falls back to the empty diagram, which has
    // no nodes and cannot be edited.
    FileEditor unknown = open(myProject, file("GONE/x"));
    assertInstanceOf(EmptyDiagramProvider.class, ((UmlFileEditorImpl)unknown).getBuilder().getProvider());
    assertTrue(((UmlFileEditorImpl)unknown).getBuilder().getNodeObjects().isEmpty());
    assertFalse(((UmlFileEditorImpl)unknown).isEditable());
    // The banner text is the presentable name of the provider registered as Unknown_UML_Provider.
    assertEquals(DiagramProvider.findByID("Unknown_UML_Provider").getPresentableName(), ((EditorNotificationPanel)banner(unknown)).getText());

    // Truncated XML that cannot be parsed also gets a banner, and closing its editor must not
    // rewrite the file, so its bytes stay as written.
    VirtualFile broken = saved("broken.uml", "<Diagram><nodes>");
    FileEditor unreadable = open(myProject, broken);
    assertNotNull(banner(unreadable));
    FileEditorManager.getInstance(myProject).closeFile(broken);
    assertEquals("<Diagram><nodes>", new String(broken.contentsToByteArray()));

    // A diagram of a known provider gets no banner.
    assertNull(banner(open(myProject, file("TEST/known"))));
  }

  @Test
  void whileIndexesAreBuiltAPlaceholderShowsUntilTheDiagramCanBeBuilt() {
    DumbService dumbService = DumbService.getInstance(myProject);
    // While the project is dumb, the editor is a delegating placeholder that has no builder yet.
    dumbService.setDumb(true);
    VirtualFile later = file("TEST/later");
    FileEditor editor = open(myProject, later);
    assertInstanceOf(DelegatingDiagramFileEditor.class, editor);
    assertNull(((DelegatingDiagramFileEditor)editor).getBuilder());

    // Leaving dumb mode lets the placeholder build the diagram, and from then on its component is
    // the diagram's canvas.
    dumbService.setDumb(false);
    DiagramBuilder builder = ((DelegatingDiagramFileEditor)editor).getBuilder();
    assertEquals(List.of("later"), shown(builder));
    assertSame(builder.getView().getCanvasComponent(), editor.getComponent());

    // Closing the file disposes the placeholder, so it turns invalid and asking for its component
    // throws.
    FileEditorManager.getInstance(myProject).closeFile(later);
    assertFalse(editor.isValid());
    assertThrows(AlreadyDisposedException.class, editor::getComponent);
  }
}
