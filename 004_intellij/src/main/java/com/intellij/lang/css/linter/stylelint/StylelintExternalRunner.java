/*
 * Runs the stylelint Node.js package as an external process on one file's text and converts its
 * output into a linter annotation result. execute checks the file, project and working directory,
 * and in on-the-fly mode asks for unsaved config files to be saved first. It then validates the
 * interpreter and package and bundles everything into a StylelintSessionData. runProcess builds
 * the command line, writes the file text to the process's stdin and collects its output. Any
 * stderr text, unrecognised stdout or exception becomes a single file-level warning with a details
 * action, while stdout becomes a list of errors, or a StylelintFixResult in fix mode.
 */
package com.intellij.lang.css.linter.stylelint;

import com.intellij.codeInspection.util.InspectionMessage;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.BaseOSProcessHandler;
import com.intellij.execution.process.KillableColoredProcessHandler;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.javascript.nodejs.interpreter.NodeCommandLineConfigurator;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter;
import com.intellij.lang.Language;
import com.intellij.lang.css.linter.stylelint.config.StylelintConfigFileChangeTracker;
import com.intellij.lang.css.linter.stylelint.config.StylelintUnsavedConfigFileManager;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.linter.JSLinterAnnotationResult;
import com.intellij.lang.javascript.linter.JSLinterError;
import com.intellij.lang.javascript.linter.JSLinterFileLevelAnnotation;
import com.intellij.lang.javascript.linter.JSLinterInput;
import com.intellij.lang.javascript.linter.JSLinterUtil;
import com.intellij.lang.javascript.linter.JsqtViewProcessOutputAction;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.css.CssBundle;
import com.intellij.psi.css.StylesheetFile;
import com.intellij.util.TimeoutUtil;
import com.intellij.webcore.util.ProcessOutputCatcher;

import icons.JavaScriptLanguageIcons;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StylelintExternalRunner {
  private static final Logger LOG = Logger.getInstance(StylelintExternalRunner.class);

  private static final String FORMAT_PARAMETER = "-f";
  private static final String JSON_FORMAT = "json";
  private static final String SYNTAX = "--syntax";
  private static final String CONFIG = "--config";
  private static final String STDIN_FILENAME = "--stdin-filename";
  private static final String FIX = "--fix";

  /**
   * Stripped from the start of a warning's first line before it is shown.
   */
  @NlsSafe
  private static final String DEFAULT_ERROR_PREFIX = "Error: ";

  private final boolean myIsOnTheFly;
  /**
   * When true, the command gets --fix instead of JSON format and stdout is returned as a fix
   * result instead of being parsed into errors.
   */
  private final boolean myRunStylelintFix;

  public StylelintExternalRunner(boolean isOnTheFly, boolean runStylelintFix) {
    myIsOnTheFly = isOnTheFly;
    myRunStylelintFix = runStylelintFix;
  }

  public @Nullable JSLinterAnnotationResult execute(final @NotNull JSLinterInput<StylelintState> input) {
    VirtualFile fileToLint = input.getVirtualFile();
    // An invalid file, or one with no parent directory, yields null, which means no annotations
    // and no warning.
    if (!fileToLint.isValid() || fileToLint.getParent() == null) {
      return null;
    }

    try {
      StylelintState state = input.getState();

      Project project = input.getProject();
      if (project.isDisposed()) {
        return null;
      }

      // The working directory is looked up inside a read action, and when none is found nothing is
      // run.
      VirtualFile workingDirectory = ReadAction.compute(() -> StylelintUtil.findWorkingDirectory(fileToLint));
      if (workingDirectory == null) return null;

      if (myIsOnTheFly) {
        ServiceManager.getService(project, StylelintConfigFileChangeTracker.class).startIfNeeded();
      }

      // Batch mode always runs. On the fly, the unsaved-config manager decides, and false
      // postpones the run by returning null. Disposal is checked again here because it can happen
      // after the earlier check.
      boolean canRun = !myIsOnTheFly || ReadAction.compute(() -> {
        if (project.isDisposed()) return false;
        Collection<VirtualFile> configs = StylelintUtil.getPossibleConfigs(workingDirectory);
        return ServiceManager.getService(project, StylelintUnsavedConfigFileManager.class).requestSaveIfNeeded(configs);
      });
      if (!canRun) {
        LOG.debug("Stylelint postponed because of unsaved configs");
        return null;
      }

      NodeJsInterpreter interpreter = state.getInterpreterRef().resolveNotNull(input.getProject());

      // A non-null validation error becomes the whole result, and stylelint is not started.
      JSLinterFileLevelAnnotation error = JSLinterUtil.validateInterpreterAndPackage(input.getProject(), interpreter, state.getStylelintPackage(),
                                                                        "stylelint", fileToLint);
      if (error != null) return JSLinterAnnotationResult.create(input, error, null);

      StylelintPackage stylelintPackage = StylelintPackage.fromNodePackage(input.getProject(), state.getStylelintPackage());
      StylelintSessionData sessionData =
        new StylelintSessionData(
          interpreter,
          stylelintPackage,
          workingDirectory,
          state.getConfigFilePath(),
          fileToLint,
          input.getFileContent(),
          suggestSyntax(input.getPsiFile()),
          myRunStylelintFix
        );

      return stylelint(input, sessionData);
    }
    catch (ExecutionException e) {
      // Any ExecutionException raised in the steps above becomes a plain file-level warning
      // carrying its message, with no process output attached.
      return createFileLevelWarning(e.getMessage(), input);
    }
  }

  /**
   * Maps stylesheet language IDs to --syntax values; for example, a file whose language ID is
   * "SCSS" gives "scss". Any other file gets null, so no --syntax option is passed.
   */
  private static @Nullable String suggestSyntax(@NotNull PsiFile file) {
    if (file instanceof StylesheetFile) {
      Language language = file.getLanguage();
      String id = language.getID();
      if ("LESS".equals(id)) {
        return "less";
      }
      if ("SCSS".equals(id)) {
        return "scss";
      }
    }
    return null;
  }

  /**
   * Times the run and logs the number of reported errors at debug level.
   */
  private static JSLinterAnnotationResult stylelint(@NotNull JSLinterInput<StylelintState> input, @NotNull StylelintSessionData sessionData) {
    long startTime = System.nanoTime();
    JSLinterAnnotationResult result = runProcess(input, sessionData);
    logEnd(startTime, result.getErrors().size());
    return result;
  }

  private static @NotNull JSLinterAnnotationResult runProcess(@NotNull JSLinterInput<StylelintState> input,
                                                              @NotNull StylelintSessionData sessionData) {
    try {
      GeneralCommandLine commandLine = createCommandLine(sessionData);
      logStart(sessionData, commandLine);
      final var processHandler = new KillableColoredProcessHandler(commandLine, false);

      try {
        // The file text goes in before output is collected; the stream is closed afterwards, so
        // stylelint sees the end of its input.
        writeFileContentToStdin(processHandler, sessionData, commandLine.getCharset());
      }
      catch (IOException e) {
        LOG.warn(e);
        // Output is still collected after a failed write, with the exception message appended to
        // stderr, so the details action shows what the process printed.
        var processOutput = captureOutput(processHandler);
        processOutput.appendStderr("\n" + e.getMessage() + "\n");
        return createFileLevelWarning(e.getMessage(), input, commandLine, processHandler, processOutput);
      }

      ProcessOutput processOutput = captureOutput(processHandler);
      String stderr = processOutput.getStderr();

      // Any non-blank stderr takes precedence, even if stdout also holds a parsable result.
      if (!StringUtil.isEmptyOrSpaces(stderr)) {
        return createFileLevelWarning(stderr, input, commandLine, processHandler, processOutput);
      }

      final var stylelintResultParser = new StylelintResultParser();
      String stdout = processOutput.getStdout();

      // Fix mode skips parsing entirely and wraps the raw stdout.
      if (sessionData.isRunStylelintFix()) {
        return StylelintFixResult.create(stdout);
      }

      try {
        List<JSLinterError> errors = stylelintResultParser.parse(stdout);
        // A null from the parser with blank stdout counts as zero problems, while a null with any
        // other stdout is shown as a warning built from that text.
        if (errors != null) {
          return JSLinterAnnotationResult.createLinterResult(input, errors, null);
        }
        else if (StringUtil.isEmptyOrSpaces(stdout)) {
          return JSLinterAnnotationResult.createLinterResult(input, Collections.emptyList(), null);
        }
        else {
          return createFileLevelWarning(stdout, input, commandLine, processHandler, processOutput);
        }
      }
      catch (Exception e) {
        // A parser exception becomes a warning whose text is the exception message.
        return createFileLevelWarning(e.getMessage(), input, commandLine, processHandler, processOutput);
      }
    }
    catch (ExecutionException e) {
      return createFileLevelWarning(e.getMessage(), input);
    }
  }

  private static void writeFileContentToStdin(@NotNull KillableColoredProcessHandler handler,
                                              @NotNull StylelintSessionData sessionData,
                                              @NotNull Charset charset) throws IOException {
    String fileToLintContent = sessionData.getFileToLintContent();
    // requireNonNull fails fast if the handler exposes no input stream, and try-with-resources
    // closes the stream even when the write fails.
    try (OutputStream stdin = Objects.requireNonNull(handler.getProcessInput())) {
      stdin.write(fileToLintContent.getBytes(charset));
      stdin.flush();
    }
    catch (IOException exception) {
      // The wrapped message carries the whole file text after a blank line, but only its first
      // line is shown. After the text is decapitalized, the warning reads "failed to write file
      // content to stdin".
      throw new IOException("Failed to write file content to stdin\n\n" + fileToLintContent, exception);
    }
  }

  private static @NotNull GeneralCommandLine createCommandLine(@NotNull StylelintSessionData sessionData) throws ExecutionException {
    File workingDirectory = VfsUtilCore.virtualToIoFile(sessionData.getWorkingDir());
    // UTF-8 set here is also the charset used to encode the file text written to stdin.
    GeneralCommandLine commandLine = new GeneralCommandLine()
      .withCharset(StandardCharsets.UTF_8)
      .withParentEnvironmentType(GeneralCommandLine.ParentEnvironmentType.CONSOLE)
      .withWorkDirectory(workingDirectory);

    sessionData.getStylelintPackage().addMainEntryJsFile(commandLine, sessionData.getInterpreter());

    // Fix mode and JSON output are exclusive, because fix output is not parsed.
    if (sessionData.isRunStylelintFix()) {
      commandLine.addParameter(FIX);
    }
    else {
      commandLine.addParameters(FORMAT_PARAMETER, JSON_FORMAT);
    }

    String configFilePath = FileUtil.toSystemDependentName(sessionData.getConfigFilePath());
    // An empty configured path adds no --config option, leaving stylelint to locate its own
    // configuration.
    if (!configFilePath.isEmpty()) {
      commandLine.addParameters(CONFIG, configFilePath);
    }

    if (sessionData.getSyntax() != null) {
      commandLine.withParameters(SYNTAX, sessionData.getSyntax());
    }

    String filePath = FileUtil.toSystemDependentName(sessionData.getFileToLint().getPath());
    // The stdin file name is given relative to the working directory, so /proj/src/a.css under
    // /proj becomes src/a.css. If no relative path can be formed, the option is omitted.
    String relativePath = FileUtil.getRelativePath(workingDirectory.getAbsolutePath(), filePath, File.separatorChar);
    if (relativePath != null) {
      commandLine.withParameters(STDIN_FILENAME, relativePath);
    }
    // Runs after all parameters are added, letting the interpreter-specific configurator adjust
    // the complete command line.
    NodeCommandLineConfigurator.find(sessionData.getInterpreter()).configure(commandLine);
    return commandLine;
  }

  private static @NotNull ProcessOutput captureOutput(@NotNull BaseOSProcessHandler processHandler) {
    ProcessOutputCatcher catcher = new ProcessOutputCatcher(processHandler);
    // Notification is started on the handler before the catcher runs, so the process's streams are
    // delivered to the catcher that builds the returned output.
    catcher.startNotify();
    catcher.run();
    return catcher.getOutput();
  }

  /**
   * Variant with no details action, used when there is no process output to show.
   */
  private static @NotNull JSLinterAnnotationResult createFileLevelWarning(@NotNull @InspectionMessage String message,
                                                                          @NotNull JSLinterInput<StylelintState> input) {
    return JSLinterAnnotationResult.create(input, new JSLinterFileLevelAnnotation(message), null);
  }

  private static @NotNull
  JSLinterAnnotationResult createFileLevelWarning(@NotNull String message,
                                                  @NotNull JSLinterInput<StylelintState> input,
                                                  @NotNull GeneralCommandLine commandLine,
                                                  @NotNull ProcessHandler processHandler,
                                                  @NotNull ProcessOutput processOutput) {

    // action that shows the captured process output
    var detailsAction =
      new JsqtViewProcessOutputAction(JavaScriptBundle.message("javascript.linter.error.failed.to.lint", input.getVirtualFile().getPath()),
                                      JavaScriptLanguageIcons.FileTypes.Stylelint, commandLine, processHandler, processOutput);

    // Only the first line is shown. For example, "Error: No configuration provided" followed by a
    // stack trace becomes "no configuration provided", while the full text stays available through
    // the details action.
    String[] lines = StringUtil.splitByLines(message);
    String messageStr = lines[0];
    messageStr = StringUtil.trimStart(messageStr, DEFAULT_ERROR_PREFIX);
    messageStr = StringUtil.decapitalize(messageStr);

    var annotation =
      new JSLinterFileLevelAnnotation(messageStr, detailsAction).withIcon(JavaScriptLanguageIcons.FileTypes.Stylelint);

    return JSLinterAnnotationResult.create(input, annotation, null);
  }

  private static void logStart(@NotNull StylelintSessionData sessionData, @NotNull GeneralCommandLine commandLine) {
    String stylelintPackageVersion = sessionData.getStylelintPackage().getVersionStr();
    String fileToLintPath = sessionData.getFileToLint().getPath();
    // Logged at debug level with the package version, file path and full command line, which helps
    // reproduce a run by hand.
    LOG.debug(String.format("Running stylelint@%s at %s$ %s", stylelintPackageVersion, fileToLintPath, commandLine.getCommandLineString()));
  }

  private static void logEnd(long startTime, int resultSize) {
    long msecs = TimeoutUtil.getDurationMillis(startTime);
    // The count is the number of errors in the result, so warnings and fix results report 0
    // problems.
    String message = CssBundle.message("css.stylelint.message.prefix") + " done in " + msecs + " ms, found " + resultSize + " problems";
    LOG.debug(message);
  }
}
