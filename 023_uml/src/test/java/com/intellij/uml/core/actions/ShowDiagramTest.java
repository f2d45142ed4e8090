package com.intellij.uml.core.actions;

import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramDataModel;
import com.intellij.diagram.DiagramProvider;
import com.intellij.lang.ASTNode;
import com.intellij.mock.MockProject;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.uml.EmptyDiagramProvider;
import com.intellij.uml.UmlVirtualFileSystem;
import com.intellij.uml.java.jigsaw.JigsawUmlDataModelTest.Module;
import com.intellij.uml.java.jigsaw.JigsawUmlProvider;

import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class ShowDiagramTest {
  private final Disposable myDisposable = Disposer.newDisposable();

  @AfterEach
  void tearDown() {
    Disposer.dispose(myDisposable);
  }

  @Test
  void showsTheModuleDiagramOfTheSelectedModuleDescriptorInAnEditor() {
    UmlVirtualFileSystem fileSystem = new UmlVirtualFileSystem();
    VirtualFileManager.FILE_SYSTEMS.getPoint().registerExtension(fileSystem, myDisposable);
    // the empty provider finds nothing in a context, so the module provider is the only one offered: no chooser
    DiagramProvider.DIAGRAM_PROVIDER.getPoint().registerExtension(new EmptyDiagramProvider(), myDisposable);
    JigsawUmlProvider jigsaw = new JigsawUmlProvider();
    DiagramProvider.DIAGRAM_PROVIDER.getPoint().registerExtension(jigsaw, myDisposable);

    Module app = new Module("app").requires(new Module("java.base"));
    MockProject project = new MockProject();
    VirtualFile moduleInfo = new VirtualFile() {
      @Override public String getName() { return "module-info.java"; }
      @Override public VirtualFile getParent() { return null; }
    };
    PsiFile descriptorFile = new PsiFile() {
      @Override public String getName() { return "module-info.java"; }
      @Override public Project getProject() { return project; }
      @Override public PsiElement[] getChildren() { return new PsiElement[]{app}; }
      @Override public ASTNode getNode() { return null; }
      @Override public String getText() { return app.getText(); }
    };
    project.registerService(PsiManager.class, new PsiManager(project) {
      @Override public PsiFile findFile(VirtualFile file) { return file == moduleInfo ? descriptorFile : null; }
    });
    VirtualFile[] selection = {moduleInfo};
    AnActionEvent e = new AnActionEvent(id -> "project".equals(id) ? project : "virtualFileArray".equals(id) ? selection : null);

    ShowDiagram action = new ShowDiagram();
    action.update(e);
    assertTrue(e.getPresentation().isEnabled());
    action.actionPerformed(e);

    UmlVirtualFileSystem.UmlVirtualFile file = fileSystem.findFileByPath(jigsaw.getID() + "/app");
    assertArrayEquals(new VirtualFile[]{file}, FileEditorManager.getInstance(project).getOpenFiles());
    assertSame(project, file.getProject());
    assertSame(app, file.getUserData(DiagramProvider.ORIGINAL_ELEMENT));
    DiagramBuilder builder = file.getBuilder();
    assertSame(jigsaw, builder.getProvider());
    assertTrue(builder.getDataModel().isModelInitializationFinished());
    DiagramDataModel<Object> model = builder.getDataModel();
    assertEquals(Set.of("app", "java.base"), model.getNodes().stream().map(model::getNodeName).collect(Collectors.toSet()));
  }
}
