/*
 * Creates an HTTP client environment JSON file from an internal file template, in a directory
 * taken from the action context, and opens it in an editor. createHttpClientEnvFile finds the
 * directory with getPsiDirectory and creates the file inside a write command. Before creating it,
 * the method arms a one-shot message bus listener. When the next live template to start finishes
 * without being broken off, a Got It tooltip naming the file's first environment and first
 * variable appears at the caret. The tooltip follows editor scrolling. getEnvFilename maps an
 * environment type to the first name in the input filter's public or private file name list.
 */
package com.intellij.httpClient.actions.environment;

import com.intellij.codeInsight.template.Template;
import com.intellij.codeInsight.template.TemplateEditingAdapter;
import com.intellij.codeInsight.template.TemplateManager;
import com.intellij.httpClient.execution.RestClientBundle;
import com.intellij.httpClient.http.request.HttpClientDataKeys;
import com.intellij.httpClient.http.request.environment.HttpRequestEnvironmentInputFilter;
import com.intellij.httpClient.http.request.run.HttpRequestHistoryManager;
import com.intellij.ide.IdeView;
import com.intellij.ide.actions.CreateFileFromTemplateAction;
import com.intellij.ide.fileTemplates.FileTemplate;
import com.intellij.ide.fileTemplates.FileTemplateManager;
import com.intellij.internal.statistic.collectors.fus.ui.GotItUsageCollector;
import com.intellij.internal.statistic.collectors.fus.ui.GotItUsageCollectorGroup;
import com.intellij.json.JsonFileType;
import com.intellij.json.psi.JsonFile;
import com.intellij.json.psi.JsonObject;
import com.intellij.json.psi.JsonProperty;
import com.intellij.json.psi.JsonValue;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.Balloon;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.NlsActions;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.project.ProjectKt;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.ui.GotItTooltip;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import kotlin.Unit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.io.LocalFileFinder;

public abstract class HttpRequestNewEnvironmentFileAction extends AnAction implements DumbAware {

  protected HttpRequestNewEnvironmentFileAction(@NotNull @NlsActions.ActionText Supplier<String> actionName,
                                                @NotNull @NlsActions.ActionDescription Supplier<String> description) {
    super(actionName, description, JsonFileType.INSTANCE.getIcon());
  }

  @Override
  public boolean isDumbAware() {
    return true;
  }

  /**
   * Returns true only when there is a project, getPsiDirectory resolves a directory, and that
   * directory already has a child with exactly this name. Any missing piece gives false.
   */
  protected boolean isFileExistsInCurrentDirectory(@NotNull AnActionEvent e, @NotNull String filename) {
    Project project = e.getProject();
    if (project != null) {
      PsiDirectory psiDir = getPsiDirectory(e);
      VirtualFile virtualDir = psiDir != null ? psiDir.getVirtualFile() : null;
      if (virtualDir != null) {
        return virtualDir.isDirectory() && virtualDir.findChild(filename) != null;
      }
    }
    return false;
  }

  protected void createHttpClientEnvFile(@NotNull AnActionEvent e, @Nullable String filename, @NotNull String templateName) {
    PsiDirectory psiDirectory = getPsiDirectory(e);
    // The optional default variable name comes from the data context. When present it is passed to
    // the template as variable "name"; otherwise the template gets an empty variable map.
    String defaultVariableName = e.getData(HttpClientDataKeys.ENV_VARIABLE_DEFAULT_NAME);
    WriteCommandAction.writeCommandAction(e.getProject())
      .withName(RestClientBundle.message("http.request.create.new.environment.file.command.name"))
      .run(() -> {
        // The directory is resolved before the command starts. If it is null, the write command
        // still runs but does nothing.
        if (psiDirectory != null) {
          FileTemplate template = FileTemplateManager.getInstance(psiDirectory.getProject()).getInternalTemplate(templateName);
          Map<String, String> variables = defaultVariableName != null ? Map.of("name", defaultVariableName) : Collections.emptyMap();
          // Subscribing before createFileFromTemplate means a template started while the file is
          // being created is already observed.
          scheduleTooltipShow(psiDirectory.getProject());
          PsiFile file = CreateFileFromTemplateAction.createFileFromTemplate(filename, template, psiDirectory, null, true, variables);
          if (file != null) {
            VirtualFile virtualFile = file.getVirtualFile();
            if (virtualFile != null) {
              FileEditorManager.getInstance(file.getProject()).openFile(virtualFile, true);
            }
          }
        }
      });
  }

  // Listens for the next started template only and shows the tooltip once it is finished
  private static void scheduleTooltipShow(@NotNull Project project) {
    // This parent owns the bus connection. Disposing it inside the handler, right after the first
    // TEMPLATE_STARTED event, ends the subscription, so only that first template gets a listener.
    Disposable disposable = Disposer.newDisposable();
    project.getMessageBus().connect(disposable).subscribe(TemplateManager.TEMPLATE_STARTED_TOPIC, templateState -> {
      templateState.addTemplateStateListener(new TemplateEditingAdapter() {
        @Override
        public void templateFinished(@NotNull Template template, boolean brokenOff) {
          // brokenOff is true when template editing was abandoned, and then no tooltip is shown.
          if (!brokenOff) {
            showTooltip(templateState.getEditor(), project);
          }
        }
      });
      Disposer.dispose(disposable);
    });
  }

  private static void showTooltip(@NotNull Editor editor, @NotNull Project project) {
    // The caret offset is captured once. The tooltip stays anchored to it, and every later
    // visibility check reuses this same offset rather than the moving caret.
    int offset = editor.getCaretModel().getOffset();
    PsiFile file = PsiDocumentManager.getInstance(project).getPsiFile(editor.getDocument());
    if (!(file instanceof JsonFile)) return;
    // Returns null unless the file's JSON has the shape that getEnvAndVarNames expects, and in
    // that case nothing is shown.
    Pair<@NlsSafe String, @NlsSafe String> names = getEnvAndVarNames((JsonFile)file);
    if (names == null) return;
    // The message receives the variable name (second) before the environment name (first).
    GotItTooltip tooltip = new GotItTooltip("http.request.new.env.file.action", RestClientBundle
      .message("http.request.create.new.environment.tooltip.text", names.second, names.first),
                                            HttpRequestHistoryManager.getInstance(project));
    tooltip.withHeader(RestClientBundle.message("group.HTTPClientNewEnvironmentFile.text"));
    tooltip.withShowCount(1);
    tooltip.withMaxWidth(250);
    tooltip.withPosition(Balloon.Position.above);
    // The tooltip is configured but never shown if the anchor point is already outside the visible
    // area.
    if (!isOffsetVisible(editor, offset)) return;
    tooltip.setOnBalloonCreated(balloonObject -> {
      Balloon balloon = (Balloon)balloonObject;
      // The listener's parent disposable is the balloon, so it is removed with the balloon. On
      // every scroll it either repositions the balloon or hides it and logs the close as
      // AncestorRemoved.
      editor.getScrollingModel().addVisibleAreaListener(area -> {
        if (isOffsetVisible(editor, offset)) {
          balloon.revalidate();
        } else {
          balloon.hide(true);
          GotItUsageCollector.getInstance().logClose(tooltip.getId(), GotItUsageCollectorGroup.CloseType.AncestorRemoved);
        }
      }, balloon);
      // The callback is a Kotlin function type, so the lambda has to return Unit.
      return Unit.INSTANCE;
    });
    tooltip.show(editor.getContentComponent(), component -> editor.offsetToXY(offset));
  }

  /**
   * offsetToXY gives the point in editor content coordinates, which is then tested against the
   * visible-area rectangle.
   */
  private static boolean isOffsetVisible(@NotNull Editor editor, int offset) {
    return editor.getScrollingModel().getVisibleArea().contains(editor.offsetToXY(offset));
  }

  /**
   * For {"dev": {"host": "x"}} this returns ("dev", "host"). It returns null if the top level is
   * not an object or has no properties, if the first property's value is not an object, or if that
   * object is empty. Only first properties are ever read.
   */
  private static @Nullable Pair<@NlsSafe String, @NlsSafe String> getEnvAndVarNames(@NotNull JsonFile file) {
    JsonValue object = file.getTopLevelValue();
    if (!(object instanceof JsonObject)) return null;
    List<JsonProperty> properties = ((JsonObject)object).getPropertyList();
    if (properties.isEmpty()) return null;
    JsonProperty envProperty = properties.get(0);
    String envName = envProperty.getName();
    if (!(envProperty.getValue() instanceof JsonObject)) return null;
    List<JsonProperty> envProperties = ((JsonObject)envProperty.getValue()).getPropertyList();
    if (envProperties.isEmpty()) return null;
    String variableName = envProperties.get(0).getName();
    return Pair.create(envName, variableName);
  }

  /**
   * Resolution order: first an IDE view with exactly one selected directory; with several
   * selected, it falls through. Next is the current file. A file inside the project's .idea
   * directory maps to PROJECT_FILE_DIRECTORY, and any other file maps to its containing directory.
   * Otherwise the result is null.
   */
  private static @Nullable PsiDirectory getPsiDirectory(AnActionEvent e) {
    DataContext dataContext = e.getDataContext();
    final IdeView view = LangDataKeys.IDE_VIEW.getData(dataContext);
    if (view != null) {
      PsiDirectory[] directories = view.getDirectories();
      if (directories.length == 1) {
        return directories[0];
      }
    }
    VirtualFile currentFile = CommonDataKeys.VIRTUAL_FILE.getData(dataContext);
    if (currentFile != null && e.getProject() != null) {
      PsiFile currentPsiFile = PsiManager.getInstance(e.getProject()).findFile(currentFile);
      if (currentPsiFile != null) {
        if (isInsideProjectIdeaDir(currentPsiFile)) {
          VirtualFile directory = PlatformDataKeys.PROJECT_FILE_DIRECTORY.getData(dataContext);
          return directory != null ? PsiManager.getInstance(e.getProject()).findDirectory(directory) : null;
        } else if (currentPsiFile.getContainingDirectory() != null) {
          return currentPsiFile.getContainingDirectory();
        }
      }
    }
    return null;
  }

  /**
   * Only directory-based, non-default projects are checked. The .idea path is built from the base
   * path and looked up on the local file system; if it is absent, the result is false.
   */
  private static boolean isInsideProjectIdeaDir(@NotNull PsiFile file) {
    if (ProjectKt.isDirectoryBased(file.getProject()) && !file.getProject().isDefault()) {
      String path = file.getProject().getBasePath() + "/.idea";
      VirtualFile ideaDir = LocalFileFinder.findFile(path);
      if (ideaDir == null) return false;
      return VfsUtilCore.isAncestor(ideaDir, file.getVirtualFile(), false);
    }
    return false;
  }

  /**
   * The default branch cannot be reached with the two current constants, but the switch statement
   * still needs a return on every path.
   */
  public static @Nullable String getEnvFilename(@NotNull EnvironmentType environmentType) {
    switch (environmentType) {
      case PUBLIC:
        return HttpRequestEnvironmentInputFilter.ENV_FILE_NAMES[0];
      case PRIVATE:
        return HttpRequestEnvironmentInputFilter.ENV_PRIVATE_FILE_NAMES[0];
      default:
        return null;
    }
  }

  public enum EnvironmentType {
    PUBLIC, PRIVATE
  }
}
