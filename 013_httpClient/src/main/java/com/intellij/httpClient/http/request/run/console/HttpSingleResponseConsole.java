/*
 * Shows the result of one HTTP request in a run console: a main console attached to the request's
 * process handler, plus optional tabs for a response-handler script console and a test-results
 * console driven by the post-processor handler. setResponse only stores the response and its file
 * type; the body is printed when onResponseFileCreated arrives, and the reformat toggle actions
 * clear the console and print the same response again under another file type. Folding for the
 * printed body is computed from the file passed to the folding model and applied later on the UI
 * thread, shifted by the console text length measured just before the body is printed. The inner
 * console view exposes the response and the selected file type through data keys, so the copy-body
 * action can read them from the action context.
 */
package com.intellij.httpClient.http.request.run.console;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.console.ConsoleViewWrapperBase;
import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.testframework.sm.SMTestRunnerConnectionUtil;
import com.intellij.execution.testframework.sm.runner.SMTRunnerConsoleProperties;
import com.intellij.execution.testframework.ui.BaseTestsOutputConsoleView;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.execution.ui.RunnerLayoutUi;
import com.intellij.execution.ui.layout.PlaceInGrid;
import com.intellij.httpClient.execution.RestClientBundle;
import com.intellij.httpClient.http.request.run.HttpClientRequestProcessHandler;
import com.intellij.httpClient.http.request.run.HttpClientResponseHandler;
import com.intellij.icons.AllIcons;
import com.intellij.ide.highlighter.HtmlFileType;
import com.intellij.ide.highlighter.XmlFileType;
import com.intellij.json.JsonFileType;
import com.intellij.lang.folding.FoldingBuilder;
import com.intellij.lang.folding.FoldingDescriptor;
import com.intellij.lang.folding.LanguageFolding;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataKey;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.actionSystem.Separator;
import com.intellij.openapi.actionSystem.ToggleAction;
import com.intellij.openapi.actionSystem.ex.ActionUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.editor.actions.ScrollToTheEndToolbarAction;
import com.intellij.openapi.editor.actions.ToggleUseSoftWrapsToolbarAction;
import com.intellij.openapi.editor.ex.FoldingModelEx;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.PlainTextFileType;
import com.intellij.openapi.ide.CopyPasteManager;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.NlsActions;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.ValueKey;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.content.Content;
import com.intellij.util.BooleanFunction;

import java.awt.datatransfer.StringSelection;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import javax.swing.Icon;
import javax.swing.JComponent;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HttpSingleResponseConsole implements HttpResponseConsole {
  /**
   * Logs under the HttpClientResponseHandler category, not under this class.
   */
  private static final Logger LOG = Logger.getInstance(HttpClientResponseHandler.class);
  /**
   * Read through the console's getData override; the copy action uses this key to find the
   * response shown in the focused console.
   */
  private static final DataKey<HttpResponsePresentation> HTTP_RESPONSE_DATA_KEY =
    DataKey.create("http.request.response.view.response.content");
  private static final DataKey<FileType> HTTP_RESPONSE_SELECTED_FILE_TYPE =
    DataKey.create("http.request.response.view.selected.file.type");
  private final Project myProject;
  private final HttpResponseConsoleView myConsole;
  private final HttpClientMessagePrinter myPrinter;
  /**
   * Shared by the folding lambdas, the reformat actions and the data provider; starts as plain
   * text and changes on setResponse or when a reformat toggle is turned on.
   */
  private final Ref<FileType> mySelectedFileType = new Ref<>(PlainTextFileType.INSTANCE);
  /**
   * Passed into HttpResponsePresentation.print; it compares by identity against the selection at
   * the time it is called, so it reflects a reformat chosen after printing began.
   */
  private final BooleanFunction<FileType> myIsValidFileType = fileType -> mySelectedFileType.get() == fileType;
  /**
   * These four fields stay null unless a post-processor handler exists and console creation
   * succeeded.
   */
  private ConsoleView myResponseHandlerConsole = null;
  private HttpResponseOutputAdapter myResponseHandlerPrinter = null;
  private final ProcessHandler myTestsProcessHandler;
  private BaseTestsOutputConsoleView myResponseHandlerTestConsole = null;
  private HttpResponseOutputAdapter myResponseHandlerTestPrinter = null;
  private final String myTargetRequestLine;
  private HttpResponsePresentation myResponse = null;

  /**
   * Order matters: the main console is created, attached and given its filters before anything is
   * printed, and the optional handler and test consoles are built afterwards.
   */
  public HttpSingleResponseConsole(@NotNull Project project,
                                   @NotNull String target,
                                   @NotNull SMTRunnerConsoleProperties properties,
                                   @NotNull HttpClientRequestProcessHandler processHandler,
                                   boolean withPostProcessor,
                                   boolean showTarget) {
    myProject = project;
    myConsole = new HttpResponseConsoleView(myProject);
    myConsole.attachToProcess(processHandler);
    myConsole.addMessageFilter(new HttpResponseFileFilter(project));
    myConsole.addMessageFilter(HttpRequestErrorFileFilter.getInstance(project));
    myConsole.addMessageFilter(new HttpRequestErrorFixFilter());
    myPrinter = new HttpClientConsolePrinter(myConsole);
    // The target line is printed only when showTarget is set, but it is still stored below for
    // reprinting.
    if (showTarget) {
      myPrinter.print(target, ConsoleViewContentType.SYSTEM_OUTPUT);
    }
    myTestsProcessHandler = withPostProcessor
                            ? processHandler.getPostProcessorHandler()
                            : null;
    // Without a post-processor handler no extra consoles are built, and buildUi adds no extra
    // tabs.
    if (myTestsProcessHandler != null) {
      try {
        myResponseHandlerConsole = new ConsoleViewImpl(project, true);
        myResponseHandlerConsole.print(
          RestClientBundle.message("rest.client.request.response.handler.console"),
          ConsoleViewContentType.SYSTEM_OUTPUT
        );
        myResponseHandlerPrinter = HttpResponseOutputAdapter.create(myResponseHandlerConsole);
        // Registered as children of the main console so they are disposed with it.
        Disposer.register(myConsole, myResponseHandlerConsole);
        myResponseHandlerTestConsole = SMTestRunnerConnectionUtil
          .createAndAttachConsole(properties.getTestFrameworkName(), myTestsProcessHandler, properties);
        myResponseHandlerTestPrinter = HttpResponseOutputAdapter.createTest(myTestsProcessHandler);
        Disposer.register(myConsole, myResponseHandlerTestConsole);
      }
      catch (ExecutionException e) {
        LOG.error(e);
      }
    }
    // Reformatting reprints this line after clearing the console, even when showTarget was false.
    myTargetRequestLine = target;
  }

  /**
   * A single-response console has no per-request bookkeeping, so these lifecycle callbacks do
   * nothing.
   */
  @Override
  public void onRequestStart(@NotNull String id, int size) {
  }

  @Override
  public void onRequestEnd(@NotNull String id) {
  }

  @Override
  public void onRequestIgnored(@NotNull String id, @Nullable String message) {
  }

  @Override
  public void setResponse(@NotNull String id, @NotNull HttpResponsePresentation response, @NotNull FileType fileType) {
    // Nothing is printed here; output waits for onResponseFileCreated, so that call must follow
    // this one.
    myResponse = response;
    mySelectedFileType.set(fileType);
  }

  @Override
  public void setErrorResponse(@Nullable String id, @NotNull HttpResponsePresentation response) {
    // A null id becomes an empty string, and error bodies are always shown as plain text.
    setResponse(StringUtil.notNullize(id), response, PlainTextFileType.INSTANCE);
    if (myTestsProcessHandler != null) {
      // Ends the post-processor process, because no handler script or tests will run for an error
      // response.
      myTestsProcessHandler.destroyProcess();
    }
  }

  @Override
  public void onResponseFileCreated(@NotNull String id, @Nullable String pathToFile) {
    // Prints only if setResponse came first; pathToFile may be null, which the reformat path also
    // passes.
    if (myResponse != null) {
      myResponse.print(
        myProject,
        myPrinter,
        pathToFile,
        mySelectedFileType.get(),
        myIsValidFileType,
        getResponseFoldingModelFactory(myConsole.getEditor())
      );
    }
  }

  /**
   * Returns a supplier rather than a model so the start offset is measured only when the printer
   * asks for it, after the header text before the body has been written.
   */
  @NotNull
  private Supplier<HttpResponsePresentation.HttpResponseFoldingModel> getResponseFoldingModelFactory(@NotNull Editor editor) {
    // Make a deferred supplier to wait buffered console output to apply
    Supplier<HttpResponsePresentation.HttpResponseFoldingModel> foldingModelSupplier = () -> {
      // Deferred console text is not yet in the document; without flushing, the measured length
      // would be too short and the folds would land too early.
      myConsole.flush();
      // And spot offset for console text end and mark as zero offset in returned consumer
      int offset = myConsole.getEditor().getDocument().getTextLength();
      return file -> {
        String text = file.getText();
        // Line separators are normalized to match the console document, so descriptor offsets line
        // up with what the console shows.
        Document document = EditorFactory.getInstance().createDocument(StringUtil.convertLineSeparators(text));
        FoldingBuilder foldingBuilder = LanguageFolding.INSTANCE.forLanguage(file.getLanguage());
        FoldingDescriptor[] descriptors = LanguageFolding.buildFoldingDescriptors(foldingBuilder, file, document, false);
        int expectedTextLength = text.length();
        // Editor folding is changed on the UI thread, after the body has been queued for printing.
        ApplicationManager.getApplication().invokeLater(() -> {
          // Flush deferred console output before working with the editor
          myConsole.flush();
          // Skips folding when the editor document is no longer than the body text, e.g. a
          // 300-character body with a 250-character editor document.
          if (expectedTextLength >= editor.getDocument().getTextLength()) {
            return;
          }
          FoldingModelEx foldingModel = (FoldingModelEx)editor.getFoldingModel();
          // A batch operation applies all fold regions as one change to the folding model.
          foldingModel.runBatchFoldingOperation(() -> {
            for (FoldingDescriptor descriptor : descriptors) {
              TextRange range = descriptor.getRange().shiftRight(offset);
              String placeholderText = descriptor.getPlaceholderText();
              // Descriptors without placeholder text are skipped, since a fold region needs one.
              if (placeholderText != null) {
                foldingModel.createFoldRegion(
                  range.getStartOffset(),
                  range.getEndOffset(),
                  placeholderText,
                  descriptor.getGroup(),
                  descriptor.isNonExpandable()
                );
              }
            }
          });
        });
      };
    };
    return foldingModelSupplier;
  }

  @NotNull
  @Override
  public ConsoleView getConsole() {
    return myConsole;
  }

  @Nullable
  @Override
  public HttpResponseOutputAdapter getResponseHandlerPrinter() {
    return myResponseHandlerPrinter;
  }

  @Override
  public @Nullable HttpResponseOutputAdapter getResponseHandlerTestPrinter() {
    return myResponseHandlerTestPrinter;
  }

  /**
   * A toggle bound to one file type; it is checked when that type is the current selection, so at
   * most one of the group appears checked.
   */
  private abstract class HttpResponseReformatBaseAction extends ToggleAction implements DumbAware {

    private HttpResponseReformatBaseAction(@Nullable @NlsSafe String text,
                                           @Nullable @NlsActions.ActionDescription String description,
                                           @Nullable Icon icon) {
      super(text, description, icon);
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
      super.update(e);

      // Disabled until a response exists and the response reports that it can be reformatted.
      e.getPresentation().setEnabled(myResponse != null && myResponse.canBeReformatted());
    }

    public abstract @Nullable FileType getFileType();

    @Override
    public boolean isSelected(@NotNull AnActionEvent e) {
      return mySelectedFileType.get() == getFileType();
    }

    @Override
    public void setSelected(@NotNull AnActionEvent e, boolean state) {
      // Unchecking does nothing, so the current choice stays checked until another type is chosen.
      if (state && myResponse != null) {
        FileType fileType = getFileType();
        // Choosing the already selected type is ignored, so the console is not cleared and
        // reprinted for nothing.
        if (fileType != null && mySelectedFileType.get() != fileType) {
          if (LOG.isDebugEnabled()) {
            LOG.debug("Reformat response body as " + fileType.getName());
          }
          mySelectedFileType.set(fileType);
          // The selection is updated before clearing, so the validity predicate passed to print
          // already accepts the new type.
          myConsole.clear();
          myConsole.print(myTargetRequestLine, ConsoleViewContentType.SYSTEM_OUTPUT);
          // The path argument is null here, unlike the first print in onResponseFileCreated.
          myResponse.print(
            myProject,
            myPrinter,
            null,
            fileType,
            myIsValidFileType,
            getResponseFoldingModelFactory(myConsole.getEditor())
          );
        }
      }
    }
  }

  /**
   * Uses the file type's name and icon as its label unless explicit text and description are
   * given, as for the raw-text entry.
   */
  private final class HttpResponseReformatAction extends HttpResponseReformatBaseAction {

    private final FileType myFileType;

    private HttpResponseReformatAction(@NotNull FileType fileType) {
      this(
        fileType.getName(),
        RestClientBundle.message("http.request.reformat.response.action.view.as.description", fileType.getName()),
        fileType
      );
    }

    private HttpResponseReformatAction(@NotNull @NlsSafe String text,
                                       @NotNull @NlsActions.ActionDescription String description,
                                       @NotNull FileType fileType) {
      super(text, description, fileType.getIcon());

      myFileType = fileType;
    }

    @Override
    public @Nullable FileType getFileType() {
      return myFileType;
    }
  }

  /**
   * Wraps a ConsoleViewImpl whose getData answers the two response data keys before falling back
   * to the default data.
   */
  private final class HttpResponseConsoleView extends ConsoleViewWrapperBase {
    private static final String RESPONSE_HANDLER_ID = "HTTP_RESPONSE_HANDLER_SCRIPT";
    private static final String RESPONSE_TESTS_ID = "HTTP_RESPONSE_HANDLER_TESTS";

    private HttpResponseConsoleView(@NotNull Project project) {
      super(new ConsoleViewImpl(project, false) {
        @Override
        public Object getData(@NotNull String dataId) {
          Object value = ValueKey.match(dataId)
            .ifEq(HTTP_RESPONSE_DATA_KEY).thenGet(() -> myResponse)
            .ifEq(HTTP_RESPONSE_SELECTED_FILE_TYPE).thenGet(mySelectedFileType::get)
            .orNull();
          // A null value, such as before any response is set, falls through to the wrapped
          // console's data.
          return value != null ? value : super.getData(dataId);
        }
      });
    }

    /**
     * Adds the handler and test consoles as bottom tabs when they were created, then applies the
     * persisted line-number setting to the response editor.
     */
    @Override
    public void buildUi(RunnerLayoutUi ui) {
      super.buildUi(ui);
      if (myResponseHandlerConsole != null) {
        addTab(
          ui,
          RESPONSE_HANDLER_ID,
          myResponseHandlerConsole.getComponent(),
          RestClientBundle.message("rest.client.request.response.handler.tab.name")
        );
      }
      if (myResponseHandlerTestConsole != null) {
        addTab(
          ui,
          RESPONSE_TESTS_ID,
          myResponseHandlerTestConsole.getComponent(),
          RestClientBundle.message("rest.client.request.test.tab.name")
        );
      }
      getEditor().getSettings().setLineNumbersShown(HttpSingleResponseConsoleSettings.getInstance().getAreLineNumbersShown());
    }

    private void addTab(@NotNull RunnerLayoutUi ui,
                        @NotNull String contentId,
                        @NotNull JComponent component,
                        @NotNull @Nls String name) {
      Content content = ui.createContent(contentId, component, name, null, null);
      // Tabs cannot be closed, so the extra consoles stay reachable for the whole run.
      content.setCloseable(false);
      ui.addContent(content, 0, PlaceInGrid.bottom, false);
    }

    /**
     * Builds the toolbar in a fixed order: the view-settings popup, soft wraps, scroll to top,
     * scroll to end, then the copy-body action.
     */
    @Override
    public AnAction @NotNull [] createConsoleActions() {
      AnAction[] consoleActions = super.createConsoleActions();
      List<AnAction> actions = new ArrayList<>(consoleActions.length);

      DefaultActionGroup settingsActionGroup = new ViewSettingsActionGroup();
      settingsActionGroup.add(new MyEditorToggleShowLineNumbers());
      settingsActionGroup.add(new Separator(RestClientBundle.messagePointer("http.request.reformat.response.action.group.title")));
      settingsActionGroup.add(new HttpResponseReformatAction(
        RestClientBundle.message("http.request.reformat.response.action.view.as.raw.text"),
        RestClientBundle.message("http.request.reformat.response.action.view.as.raw.description"),
        PlainTextFileType.INSTANCE
      ));
      settingsActionGroup.add(new HttpResponseReformatAction(JsonFileType.INSTANCE));
      settingsActionGroup.add(new HttpResponseReformatAction(XmlFileType.INSTANCE));
      settingsActionGroup.add(new HttpResponseReformatAction(HtmlFileType.INSTANCE));
      settingsActionGroup.addSeparator();
      actions.add(settingsActionGroup);

      ScrollToTheEndToolbarAction scrollToTheEndAction = null;
      ToggleUseSoftWrapsToolbarAction toggleUseSoftWrapsAction = null;
      // Only the soft-wrap and scroll-to-end actions are kept from the default console actions;
      // the rest are not added to the result.
      for (AnAction action : consoleActions) {
        if (action instanceof ScrollToTheEndToolbarAction) {
          scrollToTheEndAction = (ScrollToTheEndToolbarAction)action;
        }
        if (action instanceof ToggleUseSoftWrapsToolbarAction) {
          toggleUseSoftWrapsAction = (ToggleUseSoftWrapsToolbarAction)action;
        }
      }

      actions.add(toggleUseSoftWrapsAction);
      // Given the scroll-to-end toggle so that scrolling up can turn it off.
      actions.add(new MyScrollToTopAction(scrollToTheEndAction));
      actions.add(scrollToTheEndAction);
      // The copy action is looked up by its registered id instead of being created here.
      actions.add(ActionManager.getInstance().getAction("HTTPClient.CopyResponseBody"));
      return actions.toArray(AnAction.EMPTY_ARRAY);
    }

    @NotNull
    public Editor getEditor() {
      // The delegate is always the ConsoleViewImpl passed to the constructor, so this cast holds.
      return ((ConsoleViewImpl)getDelegate()).getEditor();
    }

    /**
     * Writes buffered console output into the editor document so its length and offsets are
     * current.
     */
    public void flush() {
      ((ConsoleViewImpl)getDelegate()).flushDeferredText();
    }
  }

  /**
   * A popup group with a fixed eye icon that holds the line-number toggle and the reformat
   * toggles.
   */
  private static class ViewSettingsActionGroup extends DefaultActionGroup implements DumbAware {

    private ViewSettingsActionGroup() {
      super(RestClientBundle.messagePointer("http.request.response.view.settings.action.popup.text"), true);
    }

    @Override
    public boolean isPopup() {
      return true;
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
      super.update(e);

      e.getPresentation().setIcon(AllIcons.General.InspectionsEye);
    }
  }

  /**
   * Takes its presentation from the registered EditorScrollTop action and delegates to it when
   * run.
   */
  private static class MyScrollToTopAction extends DumbAwareAction {

    private static final String ACTION_ID = "EditorScrollTop";
    private final ToggleAction myActionToDisable;

    private MyScrollToTopAction(@Nullable ToggleAction actionToDisable) {
      myActionToDisable = actionToDisable;
      ActionUtil.copyFrom(this, ACTION_ID);
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
      super.update(e);

      e.getPresentation().setIcon(AllIcons.RunConfigurations.Scroll_up);
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
      ActionUtil.performActionDumbAware(ActionManager.getInstance().getAction(ACTION_ID), e);
      // Turns off scroll-to-end so the console does not jump back to the bottom when new output
      // arrives.
      if (myActionToDisable != null) {
        myActionToDisable.setSelected(e, false);
      }
    }
  }

  /**
   * Forwards to the registered line-number toggle and also saves the choice, which buildUi reads
   * for later consoles.
   */
  private static class MyEditorToggleShowLineNumbers extends ToggleAction implements DumbAware {

    private static final String ACTION_ID = "EditorToggleShowLineNumbers";

    private MyEditorToggleShowLineNumbers() {
      ActionUtil.copyFrom(this, ACTION_ID);
    }

    @Override
    public boolean isSelected(@NotNull AnActionEvent e) {
      return getOriginalAction().isSelected(e);
    }

    @Override
    public void setSelected(@NotNull AnActionEvent e, boolean state) {
      getOriginalAction().setSelected(e, state);
      HttpSingleResponseConsoleSettings.getInstance().setAreLineNumbersShown(state);
    }

    private static ToggleAction getOriginalAction() {
      return (ToggleAction)ActionManager.getInstance().getAction(ACTION_ID);
    }
  }

  /**
   * Copies the response body for the response and file type found in the action's data context.
   */
  static class HttpRequestCopyResponseBodyAction extends AnAction implements DumbAware {

    HttpRequestCopyResponseBodyAction() {
      super(RestClientBundle.message("http.request.copy.response.body.action.text"), null, AllIcons.Actions.Copy);
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
      Presentation presentation = e.getPresentation();
      HttpResponsePresentation response = getResponse(e);
      boolean isEnabled = response != null && response.canBeCopied();
      // On the runner toolbar the button stays visible and is only disabled; in other places it is
      // hidden too.
      if ("RunnerToolbar".equals(e.getPlace())) {
        presentation.setEnabled(isEnabled);
      } else {
        presentation.setEnabledAndVisible(isEnabled);
      }
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
      Project project = e.getProject();
      if (project == null) {
        return;
      }
      HttpResponsePresentation response = getResponse(e);
      if (response == null) {
        return;
      }
      // The file type may be null when the context does not come from this console; it is passed
      // on as is.
      FileType fileType = e.getData(HTTP_RESPONSE_SELECTED_FILE_TYPE);
      CopyPasteManager.getInstance().setContents(new StringSelection(response.getStringToCopy(project, fileType)));
    }

    private static @Nullable HttpResponsePresentation getResponse(@NotNull AnActionEvent e) {
      return e.getData(HTTP_RESPONSE_DATA_KEY);
    }
  }
}
