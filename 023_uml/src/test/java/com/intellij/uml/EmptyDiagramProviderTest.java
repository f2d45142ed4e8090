package com.intellij.uml;

import com.intellij.mock.MockProject;
import com.intellij.ui.EditorNotificationPanel;
import com.intellij.uml.java.jigsaw.JigsawUmlProvider;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class EmptyDiagramProviderTest {
  private final MockProject myProject = new MockProject();
  private final UmlVirtualFileSystem myFileSystem = new UmlVirtualFileSystem();

  private UmlFileEditorImpl editor(com.intellij.diagram.DiagramProvider<?> provider, String path) {
    UmlVirtualFileSystem.UmlVirtualFile file = myFileSystem.findFileByPath(path);
    return new UmlFileEditorImpl(file, UmlGraphBuilderFactory.create(myProject, provider, null, file));
  }

  @Test
  void aDiagramOfAnUnknownProviderIsEmptyReadOnlyAndBannered() {
    EmptyDiagramProvider provider = new EmptyDiagramProvider();
    UmlFileEditorImpl unknown = editor(provider, "Unknown_UML_Provider/a");
    EmptyDiagramProvider.EditorNotificationProvider banners = new EmptyDiagramProvider.EditorNotificationProvider();

    unknown.getBuilder().getDataModel().refreshDataModel();
    assertTrue(unknown.getBuilder().getDataModel().getNodes().isEmpty());
    assertFalse(unknown.isEditable());
    EditorNotificationPanel banner = (EditorNotificationPanel)banners.createNotificationPanel(unknown.getOriginalVirtualFile(), unknown, myProject);
    assertEquals(provider.getPresentableName(), banner.getText());
    assertFalse(banner.getText().isEmpty());

    UmlFileEditorImpl known = editor(new JigsawUmlProvider(), "JAVA_MODULES/b");
    assertNull(banners.createNotificationPanel(known.getOriginalVirtualFile(), known, myProject));
  }
}
