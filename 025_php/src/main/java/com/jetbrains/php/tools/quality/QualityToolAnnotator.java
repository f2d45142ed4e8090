/*
 * Runs an external PHP quality tool on a file and turns its output into editor annotations,
 * following the platform's collect, annotate and apply phases. collectAnnotatorInfo gathers the
 * inspection, the selected tool configuration and the statement at the caret into an info object.
 * doAnnotate copies the file text to a temporary file through an SDK file transfer, runs the tool
 * process with a message processor reading its output, and removes the temporary file afterwards.
 * apply passes the processor to an appender that writes annotations into the holder. Failures
 * become error notifications with actions, and path mapping converts working directories between
 * local and remote interpreter paths.
 */
package com.jetbrains.php.tools.quality;

import com.intellij.codeHighlighting.HighlightDisplayLevel;
import com.intellij.codeInsight.daemon.HighlightDisplayKey;
import com.intellij.codeInsight.daemon.impl.SeverityRegistrar;
import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInspection.GlobalInspectionTool;
import com.intellij.codeInspection.InspectionProfile;
import com.intellij.codeInspection.LocalInspectionTool;
import com.intellij.codeInspection.SuppressionUtil;
import com.intellij.codeInspection.ex.EditInspectionToolsSettingsAction;
import com.intellij.codeInspection.ex.InspectionToolWrapper;
import com.intellij.codeInspection.ex.LocalInspectionToolWrapper;
import com.intellij.codeInspection.util.InspectionMessage;
import com.intellij.execution.ExecutionException;
import com.intellij.lang.annotation.AnnotationBuilder;
import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.lang.annotation.ExternalAnnotator;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.lang.injection.InjectedLanguageManager;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationBuilder;
import com.intellij.notification.NotificationType;
import com.intellij.notification.Notifications;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.io.FileUtilRt;
import com.intellij.openapi.util.text.HtmlBuilder;
import com.intellij.openapi.util.text.HtmlChunk;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.profile.codeInspection.InspectionProjectProfileManager;
import com.intellij.profile.codeInspection.ProjectInspectionProfileManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiRecursiveElementVisitor;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.interpreters.PhpInterpreter;
import com.jetbrains.php.config.interpreters.PhpInterpretersManagerImpl;
import com.jetbrains.php.config.interpreters.PhpSdkAdditionalData;
import com.jetbrains.php.config.interpreters.PhpSdkFileTransfer;
import com.jetbrains.php.lang.PhpLanguage;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.run.remote.PhpRemoteInterpreterManager;
import com.jetbrains.php.ui.PhpUiUtil;
import com.jetbrains.php.util.pathmapper.PhpPathMapper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * External annotator for PHP quality tools.
 */
@SuppressWarnings("ALL") public abstract class QualityToolAnnotator<T extends QualityToolValidationInspection>
  extends ExternalAnnotator<QualityToolAnnotatorInfo, QualityToolMessageProcessor> {

  /**
   * Receives warnings when the tool cannot run, and error texts that are not shown as
   * notifications.
   */
  private static final Logger LOG = Logger.getInstance(QualityToolAnnotator.class);

  /**
   * Notification group for every error and information notification built in this class.
   */
  public static final String GROUP_ID = "PHP External Quality Tools";
  /**
   * Added back to each line in testTool, because BufferedReader.lines strips line terminators and
   * the message processor is fed one full line at a time.
   */
  @NlsSafe
  public static final String NEW_LINE = "\n";

  /**
   * Builds the info that doAnnotate consumes, or returns null to skip annotation. That happens
   * when the inspection is missing from the current profile, is disabled (checked only on the
   * fly), yields no local tool, or the file is unsuitable or suppressed. It also happens when no
   * selected configuration has a tool path. A null file skips the file checks and the caret
   * context search.
   */
  public final QualityToolAnnotatorInfo<T> collectAnnotatorInfo(@Nullable final PsiFile file, @Nullable Editor editor,
                                                                @NotNull final Project project, boolean isOnTheFly) {
    InspectionProfile inspectionProfile = InspectionProjectProfileManager.getInstance(project).getCurrentProfile();

    String id = getQualityToolType().getInspectionId();

    InspectionToolWrapper inspectionTool = inspectionProfile.getInspectionTool(id, file);
    if (inspectionTool == null) return null;

    // Only on-the-fly runs check the enabled state, so batch runs go on to the later checks even
    // when the tool is off in the profile.
    if (isOnTheFly && !inspectionProfile.isToolEnabled(HighlightDisplayKey.find(id), file)) return null;

    // A global inspection contributes its shared local tool. In both branches the result is later
    // cast to QualityToolValidationInspection, so the registered tool must be of that type.
    LocalInspectionTool tool = inspectionTool instanceof LocalInspectionToolWrapper
                               ? (LocalInspectionTool)inspectionTool.getTool()
                               : ((GlobalInspectionTool)inspectionTool.getTool()).getSharedLocalInspectionTool();
    if (tool == null) return null;

    if (file != null && !isFileSuitable(file, (QualityToolValidationInspection)tool)) return null;
    if (file != null && SuppressionUtil.inspectionResultSuppressed(file, tool)) {
      return null;
    }

    QualityToolConfiguration configuration = getConfiguration(project, tool);
    // An empty tool path leaves nothing to execute, so the run stops here rather than failing
    // inside doAnnotate.
    if (configuration == null || StringUtil.isEmpty(configuration.getToolPath())) return null;

    final QualityToolAnnotatorInfo<T> info =
      createAnnotatorInfo(file, (T)tool, project, configuration, isOnTheFly);

    if (isOnTheFly && editor != null && file != null) {
      // The element just before the caret is looked up, so a caret placed right after a statement
      // still finds that statement. Parents are then climbed until a group statement or the file
      // itself is reached.
      final int offset = editor.getCaretModel().getOffset();
      PsiElement element = file.findElementAt(offset - 1);
      if (element != null) {
        while (element != null &&
               !PhpElementTypes.ANY_GROUP_STATEMENT.contains(element.getNode().getElementType()) &&
               !(element instanceof PsiFile)) {
          element = element.getParent();
        }
        // The loop ends on a match, on the file, or on null when the parents run out; in that last
        // case the whole file becomes the context element.
        if (element == null) element = file;
        info.setContextElement(element);
      }
    }

    // Extension point for subclasses to put extra data on the info; the default adds nothing.
    addAdditionalAnnotatorInfo(info, (QualityToolValidationInspection)tool);
    return info;
  }

  /**
   * Factory hook so subclasses can return a specialised info object that carries the same
   * constructor arguments.
   */
  @NotNull
  protected QualityToolAnnotatorInfo<T> createAnnotatorInfo(@Nullable PsiFile file, T inspection, Project project,
                                                            QualityToolConfiguration configuration, boolean isOnTheFly) {
    return new QualityToolAnnotatorInfo<>(file, inspection, project, configuration, isOnTheFly);
  }


  protected void addAdditionalAnnotatorInfo(QualityToolAnnotatorInfo<T> info,
                                            QualityToolValidationInspection tool) {
  }

  /**
   * Accepts only PHP files whose base language is PHP and that have no context element, which
   * rules out injected fragments. The virtual PHP Console file is also rejected, matched by its
   * exact path.
   */
  protected boolean isFileSuitable(@NotNull PsiFile file, @NotNull QualityToolValidationInspection inspection) {
    return file instanceof PhpFile &&
           file.getViewProvider().getBaseLanguage() == PhpLanguage.INSTANCE &&
           file.getContext() == null &&
           !"/PHP Console".equals(file.getOriginalFile().getVirtualFile().getPath());
  }

  /**
   * Returns nothing when the highlighting pass already found errors, so the tool does not run on
   * code that fails to parse. Runs started from here always count as on the fly.
   */
  @Nullable
  @Override
  public QualityToolAnnotatorInfo<T> collectInformation(@NotNull final PsiFile file,
                                                        @NotNull final Editor editor,
                                                        final boolean hasErrors) {
    return hasErrors ? null : collectAnnotatorInfo(file, editor, file.getProject(), true);
  }

  /**
   * A validation exception while resolving the selected configuration counts as no configuration,
   * which makes collectAnnotatorInfo return null.
   */
  @Nullable
  protected QualityToolConfiguration getConfiguration(@NotNull Project project,
                                                      @NotNull final LocalInspectionTool inspection) {
    try {
      return getQualityToolType().getProjectConfiguration(project).findSelectedConfiguration(project);
    }
    catch (QualityToolValidationException e) {
      return null;
    }
  }

  @NotNull
  protected abstract QualityToolType getQualityToolType();

  /**
   * Background phase. It validates the context, replays canned output in unit-test mode and skips
   * injected fragments. It then picks a file transfer from the interpreter data, creates the
   * temporary file and runs the tool. The temporary file is removed even when the run throws. A
   * null return means no annotations for this pass.
   */
  @Override
  @Nullable
  public final QualityToolMessageProcessor doAnnotate(final QualityToolAnnotatorInfo collectedInfo) {

    // Besides a null or disposed state, this also rejects files whose PSI tree contains any error
    // element.
    if (!isContextValid(collectedInfo)) return null;
    if (ApplicationManager.getApplication().isUnitTestMode()) {
      return testTool(collectedInfo);
    }
    if (collectedInfo.getPsiFile() != null &&
        InjectedLanguageManager.getInstance(collectedInfo.getProject()).isInjectedFragment(collectedInfo.getPsiFile())) {
      return null;
    }

    final PhpSdkFileTransfer transfer;
    final String id = collectedInfo.getInterpreterId();
    // An empty interpreter id gives null data, and the transfer is still chosen from that value,
    // null included.
    final PhpSdkAdditionalData data =
      StringUtil.isEmpty(id) ? null : PhpInterpretersManagerImpl.getInstance(collectedInfo.getProject()).findInterpreterDataById(id);

    transfer = PhpSdkFileTransfer.getSdkFileTransfer(data);
    // Cancellation checks before copying the file and before starting the process let a newer
    // highlighting pass stop this one early.
    ProgressManager.checkCanceled();
    try {
      if (collectedInfo.getOriginalFile() != null) {
        createTempFile(collectedInfo, transfer);
      }
    }
    catch (ExecutionException e) {
      // Exception messages may be null, so a bundled text about the temporary file is shown
      // instead.
      showProcessErrorMessage(collectedInfo, StringUtil.notNullize(e.getMessage(), PhpBundle.message("quality.tool.can.not.create.temporary.file")));
      logWarning(collectedInfo, "Can not create temporary file", e);
      return null;
    }
    catch (IOException e) {
      showProcessErrorMessage(collectedInfo, e.getMessage());
      logWarning(collectedInfo, "Can not create temporary file", e);
      return null;
    }
    ProgressManager.checkCanceled();
    // The processor is created before the run so that runTool can register the
    // temporary-to-original file name substitution on it.
    final QualityToolMessageProcessor messageProcessor = createMessageProcessor(collectedInfo);
    try {
      runTool(messageProcessor, collectedInfo, transfer);
    }
    catch (ExecutionException e) {
      showProcessErrorMessage(collectedInfo, e.getMessage());
      logWarning(collectedInfo, "Can not execute " + "quality tool", e);
    }
    finally {
      // Removal runs whether the tool finished or threw. A removal failure is only logged, so it
      // never replaces the tool's own outcome or result.
      try {
        if (collectedInfo.getOriginalFile() != null) {
          removeTempFile(collectedInfo, transfer);
        }
      }
      catch (ExecutionException e) {
        logWarning(collectedInfo, "Can not remove temporary file", e);
      }
    }
    // runTool marks internal errors from on-the-fly runs as fatal, and that drops every annotation
    // from this run.
    return messageProcessor.isFatalError() ? null : messageProcessor;
  }

  /**
   * Null info is invalid, and info without a file is valid without more checks. Otherwise the
   * project must be live, the tree must hold no error element, and the PSI must still be valid.
   * The last two checks run under read access because this runs in the background.
   */
  protected boolean isContextValid(QualityToolAnnotatorInfo collectedInfo) {
    return collectedInfo != null &&
           (collectedInfo.getPsiFile() == null ||
            !collectedInfo.getProject().isDisposed() &&
            new ContextValidator().isValid(collectedInfo.getPsiFile()) &&
            ReadAction.compute(() -> collectedInfo.getPsiFile().isValid()));
  }

  /**
   * Checks whether a {@link PsiElement} tree contains no error elements. If it does, the annotation is skipped.
   */
  private static class ContextValidator extends PsiRecursiveElementVisitor {
    /**
     * Set to false at the first error element and never set back. isContextValid builds a new
     * validator for each call, so the flag always starts true.
     */
    private boolean myIsValid = true;

    public boolean isValid(PsiElement rootElement) {
      if (rootElement == null) return true;
      ApplicationManager.getApplication().runReadAction((Runnable)() -> visitElement(rootElement));
      return myIsValid;
    }

    @Override
    public void visitElement(@NotNull PsiElement element) {
      // After an error is found, every remaining subtree returns at once, which cuts the traversal
      // short.
      if (!myIsValid) return;
      if (element instanceof PsiErrorElement) {
        myIsValid = false;
        return;
      }
      super.visitElement(element);
    }
  }

  /**
   * Builds a message from the prefix, the temporary path and the location, then adds the exception
   * text. For example, a file at src/A.php with no interpreter and a null exception gives "prefix
   * for 'src/A.php' on local".
   */
  public static void logWarning(@NotNull QualityToolAnnotatorInfo collectedInfo,
                                @NotNull String prefix,
                                @Nullable Exception e) {
    final String message = prefix + " for '" + collectedInfo.getTempFilePath() + "' on " + toPresentableLocation(collectedInfo);
    LOG.warn(message + (e == null ? "" : ": " + e.getMessage()));
  }

  /**
   * Copies the current PSI text, so unsaved editor changes are analysed. The copy keeps its path
   * relative to the project root, so a base of /proj and a file /proj/src/A.php give src/A.php. A
   * file outside the root keeps only its name, for example A.php.
   */
  private void createTempFile(@NotNull QualityToolAnnotatorInfo collectedInfo,
                              @NotNull PhpSdkFileTransfer transfer) throws IOException, ExecutionException {
    final Project project = collectedInfo.getProject();
    String path = null;
    String basePath = project.getBasePath();
    String pathToOriginalFile = FileUtil.toSystemIndependentName(collectedInfo.getOriginalFile().getPath());

    // The strict ancestor check means a path equal to the base path does not count, and the name
    // fallback below is used instead.
    if (StringUtil.isNotEmpty(basePath) && FileUtil.isAncestor(basePath, pathToOriginalFile, true)) {
      path = FileUtil.getRelativePath(basePath, pathToOriginalFile, '/');
    }
    if (StringUtil.isEmpty(path)) {
      path = collectedInfo.getOriginalFile().getName();
    }
    if (project.isDisposed()) {
      throw new ExecutionException(PhpBundle.message("dialog.message.cannot.create.file.because.project.already.disposed"));
    }
    // Half of the info's timeout goes to creating the file and half to deleting it in
    // removeTempFile. A timeout of 30000 therefore allows 15000 for each.
    final String file = transfer
      .createFile(project, path, getFileContent(collectedInfo.getPsiFile()), getTemporaryFilesFolder(), collectedInfo.getTimeout() / 2);
    // Stored so the temporary path and name can feed the tool options and the name substitution,
    // and so removeTempFile knows a file exists.
    collectedInfo.setTempFile(file);
  }

  /**
   * Read inside a read action because createTempFile runs on a background thread.
   */
  private static String getFileContent(@NotNull final PsiFile file) {
    return ReadAction.compute(() -> file.getText());
  }

  private static void removeTempFile(@NotNull QualityToolAnnotatorInfo collectedInfo,
                                     @NotNull PhpSdkFileTransfer transfer) throws ExecutionException {
    String tempFile = collectedInfo.getTempFile();
    // No temporary file was recorded, for example when there is no original file, so nothing is
    // deleted.
    if (tempFile == null) return;
    transfer.delete(collectedInfo.getProject(), collectedInfo.getTimeout() / 2, false);
  }


  @NotNull
  protected String getTemporaryFilesFolder() {
    // The transfer receives this folder name for temporary files. It comes from the tool's display
    // name, so different tools use different folders.
    return getQualityToolType().getDisplayName() + "temp_folder";
  }

  /**
   * Used only in log messages. Gives the interpreter's presentable path when the id resolves in a
   * live project, and "local" in every other case.
   */
  private static String toPresentableLocation(@NotNull final QualityToolAnnotatorInfo collectedInfo) {
    final String interpreterId = collectedInfo.getInterpreterId();

    if (StringUtil.isNotEmpty(interpreterId)) {
      Project project = collectedInfo.getProject();
      if (!project.isDisposed()) {
        final PhpInterpreter interpreter = PhpInterpretersManagerImpl.getInstance(project).findInterpreterById(interpreterId);
        if (interpreter != null) {
          return interpreter.getPhpSdkAdditionalData().toPresentablePath();
        }
      }
    }
    return "local";
  }

  /**
   * A null options list means the tool is not run and the processor stays empty. The name
   * substitution makes reported messages point at the original file name instead of the temporary
   * one. The working directory starts as the project base path and is mapped to a remote path when
   * the configured interpreter is remote.
   */
  protected void runTool(@NotNull QualityToolMessageProcessor messageProcessor,
                         @NotNull final QualityToolAnnotatorInfo<T> annotatorInfo,
                         @NotNull PhpSdkFileTransfer transfer) throws ExecutionException {
    final T inspection = annotatorInfo.getInspection();
    Project project = annotatorInfo.getProject();
    String workingDirectory = getWorkingDir(project, inspection);

    final List<String> options = getOptions(annotatorInfo.getTempFilePath(), inspection, project, annotatorInfo.isOnTheFly());
    if (options == null) return;
    // Hook for subclasses to check the options against the local working directory before it is
    // mapped; the default does nothing.
    checkOptions(options, workingDirectory, project);

    if (annotatorInfo.getOriginalFile() != null) {
      messageProcessor.addSubstitution(annotatorInfo.getTempFileName(), annotatorInfo.getOriginalFileName());
    }

    workingDirectory = updateIfRemote(workingDirectory, project, messageProcessor.getQualityToolType());
    QualityToolProcessCreator
      .runToolProcess(annotatorInfo, getQualityToolType().getQualityToolBlackList(project), messageProcessor, workingDirectory, transfer,
                      options);
    // An internal error from the processor becomes a notification and a log entry only on the fly.
    // Timeouts add the subclass's extra actions to that notification. The run is then marked fatal
    // so that doAnnotate returns null.
    if (messageProcessor.getInternalErrorMessage() != null && annotatorInfo.isOnTheFly()) {
      if (annotatorInfo.isOnTheFly()) {
        final String message = messageProcessor.getInternalErrorMessage().getMessageText();
        showProcessErrorMessage(annotatorInfo, messageProcessor.getType().equals(QualityToolMessageProcessor.ErrorMessageType.TIMEOUT)
                                               ? getAdditionalTimeoutActions()
                                               : Collections.emptyList(), message);
        logWarning(annotatorInfo, message, null);
      }
      messageProcessor.setFatalError();
    }
  }

  protected void checkOptions(@NotNull List<String> options, @NotNull String workingDir, @NotNull Project project) {
  }

  /**
   * Subclasses build the tool's command-line arguments around the temporary file path; returning
   * null cancels the run.
   */
  @Nullable
  protected abstract List<String> getOptions(@Nullable String filePath, @NotNull T inspection, @NotNull Project project);

  /**
   * The overload that runTool calls. By default it ignores the on-the-fly flag, and subclasses can
   * override it to pass different options to batch runs.
   */
  @Nullable
  protected List<String> getOptions(@Nullable String filePath,
                                    @NotNull T inspection,
                                    @NotNull Project project,
                                    boolean isOnTheFly) {
    return getOptions(filePath, inspection, project);
  }

  /**
   * Default working directory for the tool process; runTool may later map it to a remote path.
   */
  protected String getWorkingDir(@NotNull Project project, @NotNull T inspection) {
    return project.getBasePath();
  }

  protected abstract QualityToolMessageProcessor createMessageProcessor(@NotNull QualityToolAnnotatorInfo collectedInfo);

  /**
   * Used in unit-test mode instead of a process. It reads expected tool output from a .txt file at
   * the original path without its extension, so /t/foo.php reads /t/foo.txt. Each line goes to the
   * processor, followed by done(). A missing file, a fatal processor error or any exception gives
   * null.
   */
  @Nullable
  private QualityToolMessageProcessor testTool(@NotNull QualityToolAnnotatorInfo<T> annotatorInfo) {
    QualityToolMessageProcessor messageProcessor = createMessageProcessor(annotatorInfo);

    try {
      File testFile = new File(FileUtilRt.getNameWithoutExtension(annotatorInfo.getOriginalFile().getPath()) + ".txt");
      if (!testFile.exists()) return null;
      BufferedReader input = new BufferedReader(new InputStreamReader(new FileInputStream(testFile), StandardCharsets.UTF_8));
      try {
        input.lines().map((line) -> line + NEW_LINE).forEach(messageProcessor::parseLine);
        messageProcessor.done();
      }
      finally {
        input.close();
      }
      return !messageProcessor.isFatalError() ? messageProcessor : null;
    }
    catch (Exception e) {
      LOG.warn("Can not run quality tool: " + e.getMessage());
      return null;
    }
  }

  public void showProcessErrorMessage(@NotNull QualityToolAnnotatorInfo collectedInfo, @NotNull @NlsSafe String messageText) {
    // Non-interactive runs and disposed projects only get a log entry, with no notification.
    if (!collectedInfo.isOnTheFly() || collectedInfo.getProject().isDisposed()) {
      LOG.warn(messageText);
      return;
    }
    final QualityToolValidationInspection inspection = collectedInfo.getInspection();
    // When the message ends with a link, the bundled "or disable inspection" text is appended so
    // it reads as a continuation; otherwise a line break is added.
    String text =
      MessageFormat.format("{0}{1}", messageText, StringUtil.endsWith(messageText, "</a>") ? MessageFormat
        .format(" {0} ", PhpBundle.message("or.disable.inspection")) : "<br>");

    QualityToolType type = getQualityToolType();

    AnAction openSettingsAction = new AnAction(PhpBundle.message("open.tool.settings", type.getDisplayName())) {

      @Override
      public void actionPerformed(@NotNull AnActionEvent e) {
        Project project = e.getProject();
        if (project == null || project.isDisposed()) return;
        // The anonymous subclass fixes the configurable list to the tool type captured from this
        // annotator.
        QualityToolConfigurableList configurableList = new QualityToolConfigurableList(project, type, null) {
          @Override
          protected QualityToolType getQualityToolType() {
            return type;
          }
        };
        PhpUiUtil.editConfigurable(project, configurableList);
      }
    };
    showProcessErrorMessage(inspection, text, Collections.singletonList(openSettingsAction));
  }

  /**
   * Shows the message and a line break. The caller's actions, such as timeout actions, come first,
   * followed by an action that opens this inspection's settings in the current profile.
   */
  public void showProcessErrorMessage(@NotNull QualityToolAnnotatorInfo collectedInfo,
                                       @NotNull List<AnAction> timeoutActions,
                                       @NlsSafe  @NotNull String messageText) {
    QualityToolValidationInspection inspection = collectedInfo.getInspection();

    HtmlBuilder builder = new HtmlBuilder();
    builder.append(messageText).append(HtmlChunk.br());

    showProcessErrorMessage(inspection, builder.toString(),
                            ContainerUtil.concat(timeoutActions,
                                                 Collections
                                                   .singletonList(new AnAction(PhpBundle.message("open.inspection.settings", inspection.getToolName())) {
                                                     @Override
                                                     public void actionPerformed(@NotNull AnActionEvent e) {
                                                       Project project = e.getProject();
                                                       if (project != null && !project.isDisposed()) {
                                                         EditInspectionToolsSettingsAction.editToolSettings(project,
                                                                                                            ProjectInspectionProfileManager
                                                                                                              .getInstance(project).getCurrentProfile(),
                                                                                                            getQualityToolType()
                                                                                                              .getInspectionId());
                                                       }
                                                     }
                                                   })));
  }

  /**
   * Offers a single action that adds the original file to the given black list. An information
   * notification follows only when addFile returns true.
   */
  public void showProcessErrorMessage(@NotNull QualityToolAnnotatorInfo collectedInfo,
                                       @NotNull QualityToolBlackList blackList,
                                       @NlsSafe @NotNull String messageText) {
    QualityToolValidationInspection inspection = collectedInfo.getInspection();

    HtmlBuilder builder = new HtmlBuilder();
    builder.append(messageText).append(HtmlChunk.br());

    showProcessErrorMessage(inspection, builder.toString(),
                            ContainerUtil.concat(ContainerUtil.emptyList(),
                                                 Collections
                                                   .singletonList(new AnAction(PhpBundle.message("exclude.0.from.1.analysis.a", collectedInfo.getOriginalFile().getName(), inspection.getToolName()) ) {

                                                     @Override
                                                     public void actionPerformed(@NotNull AnActionEvent e) {
                                                       VirtualFile originalFile = collectedInfo.getOriginalFile();
                                                       if (blackList.addFile(originalFile)) {
                                                         Notifications.Bus.notify(new Notification(GROUP_ID,
                                                                                                   inspection.getToolName(),
                                                                                                   PhpBundle.message("quality.tools.0.added.to.ignored.files.list", originalFile.getName()),
                                                                                                   NotificationType.INFORMATION));
                                                       }
                                                     }
                                                   })));
  }

  /**
   * Extra actions for timeout notifications; the default adds none.
   */
  protected List<AnAction> getAdditionalTimeoutActions() {
    return Collections.emptyList();
  }

  /**
   * Every instance overload ends here. It builds an error notification in GROUP_ID, titled with
   * the tool name, and attaches the actions in list order.
   */
  public static void showProcessErrorMessage(@NotNull QualityToolValidationInspection inspection,
                                             @NlsContexts.NotificationContent @NotNull String messageText,
                                             @NotNull List<AnAction> actions) {
    NotificationBuilder builder = new NotificationBuilder(GROUP_ID, inspection.getToolName(), messageText, NotificationType.ERROR);
    actions.forEach(builder::addAction);

    Notifications.Bus.notify(builder.build());
  }

  /**
   * Adapts the appender's target interface to the platform AnnotationHolder that apply receives.
   */
  protected static class OnTheFlyAnnotationTarget implements QualityToolAnnotationAppender.AnnotationTarget {
    private final AnnotationHolder myHolder;
    private final Project myProject;

    public OnTheFlyAnnotationTarget(Project project, AnnotationHolder holder) {
      myHolder = holder;
      myProject = project;
    }

    @Override
    public void createAnnotation(HighlightDisplayLevel severity,
                                 TextRange range,
                                 @InspectionMessage String messageText,
                                 IntentionAction... actions) {
      // needsUpdateOnTyping removes an annotation once the user edits, because its range refers to
      // the text that was analysed. Text attributes come from the project's severity registrar, so
      // custom severities keep their colours; a null lookup leaves the default look.
      AnnotationBuilder builder = myHolder.newAnnotation(severity.getSeverity(), messageText).needsUpdateOnTyping().range(range);
      TextAttributes key = SeverityRegistrar.getSeverityRegistrar(myProject).getTextAttributesBySeverity(severity.getSeverity());
      if (key != null) {
        builder = builder.enforcedTextAttributes(key);
      }
      for (IntentionAction fix : actions) {
        builder = builder.withFix(fix);
      }
      builder.create();
    }

    @Override
    public void creteInternalErrorAnnotation(@NotNull PsiFile file,
                                 @InspectionMessage @NotNull String messageText,
                                 IntentionAction... quickFix) {
      // Internal errors appear as a file-level warning covering the whole file, together with any
      // quick fixes given.
      AnnotationBuilder builder =
        myHolder.newAnnotation(HighlightSeverity.WARNING, messageText).range(file).fileLevel().needsUpdateOnTyping();
      Arrays.stream(quickFix).forEach(q -> builder.withFix(q));
      builder.create();
    }
  }

  /**
   * Returns null when configuration validation fails or nothing is selected. A remote interpreter,
   * with the remote manager present, gets a mapper built from its SDK path mappings; any other
   * case gets the default mapper.
   */
  private static PhpPathMapper getPathMapper(Project project, QualityToolType type) {
    try {
      QualityToolConfiguration configuration =
        type.getProjectConfiguration(project).findSelectedConfiguration(project, false);
      if (configuration == null) return null;
      String interpreterId = configuration.getInterpreterId();
      PhpInterpreter id = PhpInterpretersManagerImpl.getInstance(project).findInterpreterById(interpreterId);
      final PhpRemoteInterpreterManager instance = PhpRemoteInterpreterManager.getInstance();
      return instance != null && id != null && id.isRemote()
             ? PhpPathMapper.create(instance.createPathMappings(project, id.getPhpSdkAdditionalData()).getPathMappings())
             : PhpPathMapper.createDefaultMapper();
    }
    catch (QualityToolValidationException e) {
      return null;
    }
  }

  @SuppressWarnings("unused")
  @NotNull
  public static String updateToLocalIfRemote(@NotNull String path, Project project, QualityToolType type) {
    PhpPathMapper pathMapper = getPathMapper(project, type);
    String localPath = pathMapper != null ? pathMapper.getLocalPath(path) : path;
    return localPath != null ? localPath : path;
  }

  @NotNull
  public static String updateIfRemote(@NotNull String path, Project project, QualityToolType type) {
    PhpPathMapper pathMapper = getPathMapper(project, type);
    String remotePath = pathMapper != null ? pathMapper.getRemoteFilePath(path) : path;
    return remotePath != null ? remotePath : path;
  }

  /**
   * Gets the processor returned by doAnnotate. The appender reads its messages for this file and
   * writes annotations through the on-the-fly target.
   */
  @Override
  public void apply(final @NotNull PsiFile file,
                    QualityToolMessageProcessor annotationResult,
                    final @NotNull AnnotationHolder holder) {

    new OnTheFlyAnnotationAppender(file, new OnTheFlyAnnotationTarget(file.getProject(), holder)).apply(annotationResult);
  }

  /**
   * Adds no behaviour of its own; it only binds the appender to a file and an annotation target.
   */
  private static class OnTheFlyAnnotationAppender extends QualityToolAnnotationAppender {
    OnTheFlyAnnotationAppender(final PsiFile file, final AnnotationTarget holder) {
      super(file, holder);
    }
  }
}
