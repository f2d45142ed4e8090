/*
 * Checks the action that creates a private environment file, driven by a hand-made data context
 * instead of a real UI. In a fresh temporary directory the action must be enabled, write the file
 * from its template with the default variable name filled in, and open it as the selected editor
 * file; once the file exists, the action must be disabled and running it anyway must throw
 * IncorrectOperationException.
 */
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
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiManager;
import com.intellij.util.IncorrectOperationException;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

class HttpRequestNewEnvironmentFileActionTest {
  @BeforeAll
  static void loadPlugins() {
    // The action is looked up by id in ActionManager, so the plugins that register it are loaded
    // once before any test.
    PluginManagerCore.loadPlugins();
  }

  @Test
  void createsEnvFileFromTemplateInItsFolderOnlyWhereItIsMissing() throws Exception {
    MockProject project = new MockProject();
    Path dir = Files.createTempDirectory("env");
    PsiDirectory psiDir = PsiManager.getInstance(project).findDirectory(LocalFileSystem.getInstance().findFileByNioFile(dir));
    IdeView view = () -> new PsiDirectory[]{psiDir};
    // Answers only three keys: the project, an IDE view whose single directory is the temporary
    // one, and the default variable name "host", which becomes the variable in the template; every
    // other key gets null.
    DataContext data = id -> "project".equals(id) ? project : LangDataKeys.IDE_VIEW.is(id) ? view
                             : HttpClientDataKeys.ENV_VARIABLE_DEFAULT_NAME.is(id) ? "host" : null;
    AnAction action = ActionManager.getInstance().getAction("HTTPClient.NewPrivateEnvironmentFile");

    AnActionEvent event = new AnActionEvent(data);
    action.update(event);
    assertTrue(event.getPresentation().isEnabled());
    action.actionPerformed(event);
    Path created = dir.resolve("http-client.private.env.json");
    // The template places the variable under a "dev" environment.
    assertEquals("{\n  \"dev\": {\n    \"host\": \"secret\"\n  }\n}\n", Files.readString(created));
    assertEquals(LocalFileSystem.getInstance().findFileByNioFile(created), FileEditorManager.getInstance(project).getSelectedFiles()[0]);

    AnActionEvent again = new AnActionEvent(data);
    action.update(again);
    assertFalse(again.getPresentation().isEnabled());
    // Same directory and data a second time: the file now exists, so update disables the action
    // and a forced actionPerformed throws.
    assertThrows(IncorrectOperationException.class, () -> action.actionPerformed(again));
  }
}
