package com.intellij.httpClient.actions.environment;

import com.intellij.httpClient.http.request.HttpClientDataKeys;
import com.intellij.ide.IdeView;
import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.mock.MockProject;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class HttpRequestNewEnvironmentFileActionTest {
  @BeforeAll
  static void loadPlugins() {
    PluginManagerCore.loadPlugins();
  }

  @Test
  void createsEnvFileFromTemplateOnlyWhereItIsMissing() throws Exception {
    MockProject project = new MockProject();
    Path dir = Files.createTempDirectory("env");
    VirtualFile vDir = LocalFileSystem.getInstance().findFileByNioFile(dir);
    List<PsiFile> added = new ArrayList<>();
    PsiDirectory psiDir = new PsiDirectory() {
      @Override public VirtualFile getVirtualFile() { return vDir; }
      @Override public PsiDirectory getParent() { return null; }
      @Override public PsiFile[] getFiles() { return added.toArray(PsiFile.EMPTY_ARRAY); }
      @Override public Project getProject() { return project; }
      @Override public com.intellij.lang.ASTNode getNode() { return null; }
      @Override public String getText() { return null; }
      @Override public PsiElement add(PsiElement element) { added.add((PsiFile)element); return element; }
    };
    IdeView view = () -> new PsiDirectory[]{psiDir};
    DataContext data = id -> "project".equals(id) ? project : LangDataKeys.IDE_VIEW.is(id) ? view
                             : HttpClientDataKeys.ENV_VARIABLE_DEFAULT_NAME.is(id) ? "host" : null;
    AnAction action = ActionManager.getInstance().getAction("HTTPClient.NewPrivateEnvironmentFile");

    AnActionEvent event = new AnActionEvent(data);
    action.update(event);
    assertTrue(event.getPresentation().isEnabled());
    action.actionPerformed(event);
    assertEquals("http-client.private.env.json", added.get(0).getName());
    assertEquals("{\n  \"dev\": {\n    \"host\": \"secret\"\n  }\n}\n", added.get(0).getText());

    Files.createFile(dir.resolve("http-client.private.env.json"));
    AnActionEvent again = new AnActionEvent(data);
    action.update(again);
    assertFalse(again.getPresentation().isEnabled());
  }
}
