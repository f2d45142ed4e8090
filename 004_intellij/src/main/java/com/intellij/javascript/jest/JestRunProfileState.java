/*
 * Builds and starts a Node.js process that runs Jest for a run configuration, then wires its
 * output into a test-tree console. executeSync creates the command line and lets
 * NodeCommandLineUtil call back into configureCommandLine, passing the debug flag. That method
 * adds node options, the Jest entry point, and flags for reporter, scope, config, snapshots and
 * coverage, choosing some of them by the resolved Jest version. While it builds the command, a
 * shared ConsoleCommandLineFolder records short placeholder texts, which are later used to fold
 * the long command line shown in the console. When setFailedTests has supplied a list, the run is
 * narrowed to those tests' files and names.
 */
package com.intellij.javascript.jest;

import com.intellij.execution.DefaultExecutionResult;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionResult;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.ParametersList;
import com.intellij.execution.filters.Filter;
import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.process.OSProcessHandler;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessTerminatedListener;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.testframework.sm.SMTestRunnerConnectionUtil;
import com.intellij.execution.testframework.sm.runner.ui.SMTRunnerConsoleView;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.javascript.HelperFilesLocator;
import com.intellij.javascript.debugger.CommandLineDebugConfigurator;
import com.intellij.javascript.jest.scope.JestScopeKind;
import com.intellij.javascript.nodejs.NodeCommandLineUtil;
import com.intellij.javascript.nodejs.NodeConsoleAdditionalFilter;
import com.intellij.javascript.nodejs.NodeModuleDirectorySearchProcessor;
import com.intellij.javascript.nodejs.NodeModuleSearchUtil;
import com.intellij.javascript.nodejs.NodeStackTraceFilter;
import com.intellij.javascript.nodejs.ResolvedModuleInfo;
import com.intellij.javascript.nodejs.debug.NodeLocalDebuggableRunProfileStateSync;
import com.intellij.javascript.nodejs.interpreter.NodeInterpreterUtil;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter;
import com.intellij.javascript.nodejs.library.yarn.YarnPnpNodePackage;
import com.intellij.javascript.nodejs.util.NodePackage;
import com.intellij.javascript.testing.AngularCliConfig;
import com.intellij.javascript.testing.JSTestRunnerUtil;
import com.intellij.lang.javascript.ConsoleCommandLineFolder;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ClearableLazyValue;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.PathUtil;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.execution.ParametersListUtil;
import com.intellij.util.text.SemVer;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JestRunProfileState extends NodeLocalDebuggableRunProfileStateSync {

  private static final Logger LOG = Logger.getInstance(JestRunProfileState.class);

  /**
   * Helper scripts resolved through HelperFilesLocator; one of the reporting pair is chosen by
   * Jest version in configureCommandLine, and the stdin helper is only loaded for non-terminal
   * runs.
   */
  private static final String TEST_RESULTS_PROCESSOR = "jest-intellij/lib/jest-intellij-test-results-processor.js";
  private static final String REPORTER = "jest-intellij/lib/jest-intellij-reporter.js";
  private static final String STDIN_FIX = "jest-intellij/lib/jest-intellij-stdin-fix.js";

  /**
   * Shared by every instance through a volatile static, so concurrent launches may each create the
   * file; getOrCreateEmptyInputFile replaces it when it is absent or no longer a regular file.
   */
  @Nullable
  private static volatile File TEMP_INPUT_FILE;

  private final Project myProject;
  private final JestRunConfiguration myRunConfiguration;
  private final ExecutionEnvironment myEnvironment;
  private final NodePackage myJestPackage;
  private final JestRunSettings myRunSettings;
  /**
   * Collects placeholder texts while configureCommandLine runs, so foldCommandLine must come after
   * the command line is configured.
   */
  private final ConsoleCommandLineFolder myFolder = new ConsoleCommandLineFolder();
  /**
   * When non-null, test file paths and the name pattern come only from these failed tests and the
   * configured scope is ignored.
   */
  @Nullable
  private List<JestFailedTest> myFailedTests;

  /**
   * The Ref wrapper lets a null version be cached as a computed result instead of triggering
   * recomputation; both values are dropped at the start of each configureCommandLine call.
   */
  @NotNull private final ClearableLazyValue<Ref<SemVer>> myJestVersionLazyValue =
    ClearableLazyValue.create(() -> Ref.create(calcJestVersion()));
  @NotNull private final ClearableLazyValue<Ref<SemVer>> myJestVersionFromDependenciesLazyValue =
    ClearableLazyValue.create(() -> Ref.create(calcJestVersionFromDependencies()));

  public JestRunProfileState(
    @NotNull JestRunConfiguration runConfiguration,
    @NotNull ExecutionEnvironment environment,
    @NotNull NodePackage jestPackage) {
    myProject = runConfiguration.getProject();
    myRunConfiguration = runConfiguration;
    myEnvironment = environment;
    myJestPackage = jestPackage;
    myRunSettings = runConfiguration.getRunSettings();
  }

  @Override
  @NotNull
  protected ExecutionResult executeSync(@Nullable CommandLineDebugConfigurator configurator) throws ExecutionException {
    // The interpreter is resolved here and passed into the callback so remote paths and PATH can
    // be set for it.
    final NodeJsInterpreter interpreter = myRunSettings.getInterpreterRef().resolveNotNull(myProject);
    final GeneralCommandLine commandLine = NodeCommandLineUtil.createCommandLineForTestTools();
    // The callback receives a Boolean that may be null; only TRUE turns on debug mode, which adds
    // --runInBand.
    NodeCommandLineUtil.configureCommandLine(commandLine, configurator, interpreter, debugMode -> {
      configureCommandLine(commandLine, interpreter, Boolean.TRUE.equals(debugMode));
    });

    OSProcessHandler processHandler = NodeCommandLineUtil.createProcessHandler(commandLine, false);
    JestConsoleProperties consoleProperties = myRunConfiguration.createTestConsoleProperties(
      myEnvironment.getExecutor(),
      NodeCommandLineUtil.shouldUseTerminalConsole(processHandler)
    );

    // The console is built from the command line's working directory, which configureCommandLine
    // has already set, so stack-trace links resolve against it.
    ConsoleView consoleView = createSmtRunnerConsoleView(commandLine.getWorkDirectory(), consoleProperties);
    ProcessTerminatedListener.attach(processHandler);
    JestUtil.emitNewLineToFlushTrailingOutput(processHandler);
    // Keyboard forwarding is only set up when the process is not run in a terminal console.
    if (!NodeCommandLineUtil.isTerminalCommandLine(commandLine)) {
      sendInput(processHandler, consoleView);
    }
    consoleView.attachToProcess(processHandler);
    // Called after attaching to the process; the folder has already gathered its placeholders
    // during command-line configuration.
    foldCommandLine(consoleView, processHandler);
    DefaultExecutionResult executionResult = new DefaultExecutionResult(consoleView, processHandler);
    // The restart action reruns failed tests, presumably by giving a new state a list through
    // setFailedTests.
    executionResult.setRestartActions(consoleProperties.createRerunFailedTestsAction(consoleView));
    return executionResult;
  }

  public void setFailedTests(@NotNull List<JestFailedTest> failedTests) {
    myFailedTests = failedTests;
  }

  @NotNull
  public JestRunSettings getRunSettings() {
    return myRunSettings;
  }

  /**
   * Forwards keys typed in the console editor to the process's stdin so Jest's interactive prompts
   * can be used. It gives up with a warning when the console has no editor.
   */
  private static void sendInput(@NotNull OSProcessHandler processHandler, @NotNull ConsoleView consoleView) {
    // The casts assume the view came from createSmtRunnerConsoleView with a ConsoleViewImpl
    // inside.
    SMTRunnerConsoleView testConsole = (SMTRunnerConsoleView)consoleView;
    ConsoleViewImpl consoleImpl = (ConsoleViewImpl)testConsole.getConsole();
    Editor editor = consoleImpl.getEditor();
    if (editor == null) {
      LOG.warn("Cannot send input to jest process: no editor");
      return;
    }

    // translates released keys into the codes the jest process expects on stdin
    Map<Integer, Integer> keyCodeMapping = ContainerUtil.newHashMap(
      Pair.create(KeyEvent.VK_DOWN, 1792834),
      Pair.create(KeyEvent.VK_LEFT, 1792836),
      Pair.create(KeyEvent.VK_RIGHT, 1792835),
      Pair.create(KeyEvent.VK_UP, 1792833),
      Pair.create(KeyEvent.VK_BACK_SPACE, SystemInfo.isWindows ? KeyEvent.VK_BACK_SPACE : 127),
      Pair.create(KeyEvent.VK_ENTER, 13),
      Pair.create(KeyEvent.VK_ESCAPE, KeyEvent.VK_ESCAPE)
    );

    editor.getContentComponent().addKeyListener(new KeyAdapter() {

      @Override
      public void keyTyped(KeyEvent e) {
        // Printable characters are sent as their char value; the null char marks a key with no
        // character and is skipped.
        if (e.getKeyChar() != '\0') {
          sendCode(e.getKeyChar());
        }
      }

      @Override
      public void keyReleased(KeyEvent e) {
        // Only keys present in keyCodeMapping are sent on release; other released keys are ignored
        // here.
        Integer newKeyCode = keyCodeMapping.get(e.getKeyCode());
        if (newKeyCode != null) {
          sendCode(newKeyCode);
        }
      }

      // Writes nothing once the process has ended. OutputStream.write keeps only the low eight
      // bits of its argument, so a code above 0xFFFF goes out as three bytes, high byte first: for
      // 0x123456 the bytes are 0x12, 0x34, 0x56.
      private void sendCode(int code) {
        if (!processHandler.isProcessTerminated()) {
          final OutputStream input = processHandler.getProcessInput();
          try {
            if (code > 0xFFFF) {
              input.write(code >> 16);
              input.write(code >> 8);
            }
            // Flushing right away makes each key reach the process at once, not when a buffer
            // fills.
            input.write(code);
            input.flush();
          }
          catch (IOException e) {
            LOG.warn("Failed to send input to jest process", e);
          }
        }
      }
    });
  }

  /**
   * Appends arguments in order: node options and the stdin helper go before the Jest entry file
   * because node reads them, and Jest flags come after it. Each user-visible part also gets a
   * placeholder in myFolder.
   */
  private void configureCommandLine(@NotNull GeneralCommandLine commandLine,
                                    @NotNull NodeJsInterpreter interpreter,
                                    boolean debugMode) throws ExecutionException {
    // Dropping the cached versions makes each launch read the installed Jest version again.
    myJestVersionLazyValue.drop();
    myJestVersionFromDependenciesLazyValue.drop();
    // On Windows without a terminal, stdin is redirected from an empty temp file; if that file
    // cannot be created, withInput receives null.
    if (SystemInfo.isWindows && !NodeCommandLineUtil.isTerminalCommandLine(commandLine)) {
      commandLine.withInput(getOrCreateEmptyInputFile());
    }
    commandLine.setCharset(StandardCharsets.UTF_8);

    String workingDir = myRunSettings.getWorkingDirSystemDependentPath();
    // An empty working directory leaves the command line's default in place.
    if (!workingDir.isEmpty()) {
      commandLine.setWorkDirectory(workingDir);
    }
    if (!NodeCommandLineUtil.isTerminalCommandLine(commandLine)) {
      commandLine.addParameters("--require",
                                HelperFilesLocator.resolvePathForExecution(STDIN_FIX));
    }
    // Node options are split like a shell would split them, so quoted values with spaces stay
    // single arguments.
    commandLine.addParameters(ParametersListUtil.parse(myRunSettings.getNodeOptions().trim()));
    // A Yarn PnP package is launched through yarn run instead of pointing node at the package's
    // main JS file.
    if (myJestPackage instanceof YarnPnpNodePackage) {
      ((YarnPnpNodePackage)myJestPackage).addYarnRunToCommandLine(commandLine, myProject, interpreter, null);
    }
    else {
      commandLine.addParameter(JestUtil.getJestMainJsFile(myJestPackage).getAbsolutePath());
    }
    List<String> testRunnerSetupCliOptions = getTestRunnerSetupCliOptions();
    String packageName = myJestPackage.getName();
    // The folded command shows "ng" for @angular/cli and the package name for anything else.
    myFolder.addPlaceholderText(myJestPackage.nameMatches("@angular/cli")
                                ? "ng"
                                : packageName);
    commandLine.addParameters(testRunnerSetupCliOptions);
    myFolder.addPlaceholderTexts(testRunnerSetupCliOptions);
    // Environment variables are set after the setup options, and the node directory is then put
    // first on PATH so child processes find the same node.
    configureEnvironment(commandLine);
    NodeCommandLineUtil.prependNodeDirToPATH(commandLine, interpreter);
    // A blank config path adds nothing; otherwise the full path goes to Jest while the fold shows
    // only the file name, e.g. "--config=jest.config.js".
    if (!myRunSettings.getConfigFileSystemDependentPath().trim().isEmpty()) {
      commandLine.addParameters("--config", myRunSettings.getConfigFileSystemDependentPath());
      myFolder.addPlaceholderTexts("--config=" + PathUtil.getFileName(myRunSettings.getConfigFileSystemDependentPath()));
    }
    if (StringUtil.isNotEmpty(myRunSettings.getJestOptions())) {
      String[] options = ParametersList.parse(myRunSettings.getJestOptions());
      commandLine.addParameters(options);
      myFolder.addPlaceholderTexts(options);
    }
    if (debugMode) {
      commandLine.addParameter("--runInBand");
      myFolder.addLastParameterFrom(commandLine);
    }
    // The snapshot update is one-shot: the flag on the run configuration is cleared once it is
    // added, so later runs do not update snapshots again.
    if (myRunConfiguration.isOptionUpdateSnapshot()) {
      commandLine.addParameter("--updateSnapshot");
      myFolder.addLastParameterFrom(commandLine);
      myRunConfiguration.clearOptionUpdateSnapshot();
    }

    commandLine.addParameter("--colors");
    SemVer jestVersion = getJestVersion(false);
    // A known version below 20.0.0 gets the old results-processor hook; a version of 20 or later,
    // or one that cannot be determined, gets the custom reporter plus --verbose.
    if (jestVersion != null && !jestVersion.isGreaterOrEqualThan(20, 0, 0)) {
      commandLine.addParameter("--testResultsProcessor");
      commandLine.addParameter(HelperFilesLocator.resolvePathForExecution(TEST_RESULTS_PROCESSOR));
    }
    else {
      commandLine.addParameters("--reporters", HelperFilesLocator.resolvePathForExecution(REPORTER));
      commandLine.addParameter("--verbose");
    }

    // Coverage arguments are added after the reporter flags and before the scope arguments.
    JestCoverageConfigurator.configure(myEnvironment, commandLine);

    JestScopeKind scopeKind = myRunSettings.getScopeKind();
    // The actual pattern may cover many tests, but the fold shows one name list: the first failed
    // test's names, or the configured test names.
    String testNamePattern = getTestNamePattern(scopeKind);
    if (testNamePattern != null) {
      commandLine.addParameter("--testNamePattern=" + testNamePattern);

      JestFailedTest failedTest = ContainerUtil.getFirstItem(myFailedTests);
      List<String> anyTestName = failedTest != null ? failedTest.getTestNames() : myRunSettings.getTestNames();
      // "|..." hints that more failed tests follow; with two failed tests named a b and c, the
      // fold reads "--testNamePattern=a b|...".
      String extra = myFailedTests != null && myFailedTests.size() > 1 ? "|..." : "";
      myFolder.addPlaceholderTexts("--testNamePattern=" + StringUtil.join(anyTestName, " ") + extra);
    }

    List<String> testFilePaths = getTestFilePaths(scopeKind, interpreter);
    if (testFilePaths != null) {
      // --runTestsByPath takes literal paths with forward slashes; older setups fall back to a
      // single regular expression over the paths.
      if (isRunTestsByPathSupported()) {
        commandLine.addParameter("--runTestsByPath");
        commandLine.addParameters(ContainerUtil.map(testFilePaths, FileUtil::toSystemIndependentName));
      }
      else {
        commandLine.addParameters("--testPathPattern=" + getTestFilePathPattern(testFilePaths));
      }
      // Only a single-file scope puts the file name in the fold; suite, test and failed-test runs
      // show only the name pattern.
      if (scopeKind == JestScopeKind.TEST_FILE) {
        myFolder.addPlaceholderText(PathUtil.getFileName(myRunSettings.getTestFileSystemDependentPath()));
      }
    }
  }

  /**
   * Extra leading options come from package info registered for this package's name; an unknown
   * package gets none.
   */
  @NotNull
  private List<String> getTestRunnerSetupCliOptions() {
    JestPkgInfo pkgInfo = JestPackageProvider.findJestPackageInfo(myJestPackage.getName());
    if (pkgInfo != null) {
      return pkgInfo.getInitialTestRunnerCliOptions(myRunSettings);
    }
    return Collections.emptyList();
  }

  @Nullable
  private String findContextAngularProject() {
    String workingDir = myRunSettings.getWorkingDirSystemDependentPath();
    if (!FileUtil.isAbsolute(workingDir)) {
      return null;
    }
    AngularCliConfig config = AngularCliConfig.findProjectConfig(new File(workingDir));
    if (config == null) {
      return null;
    }
    VirtualFile contextFile = JestUtil.findContextFile(myRunSettings);
    if (contextFile == null) {
      return null;
    }
    return config.getProjectContainingFile(contextFile);
  }

  private boolean isRunTestsByPathSupported() {
    if (myJestPackage.nameMatches("@angular/cli")) {
      return false;
    }

    // Here the dependency lookup is also tried, so a react-scripts family package can report the
    // Jest it bundles.
    SemVer jestVersion = getJestVersion(true);
    return jestVersion == null || jestVersion.isGreaterOrEqualThan(22, 0, 0);
  }

  /**
   * The direct package version is tried first; the dependency lookup runs only when the first is
   * null and the caller asks for it.
   */
  @Nullable
  private SemVer getJestVersion(boolean searchInDependencies) {
    SemVer version = myJestVersionLazyValue.getValue().get();
    if (version == null && searchInDependencies) {
      version = myJestVersionFromDependenciesLazyValue.getValue().get();
    }
    return version;
  }

  /**
   * Only packages recognised as jest or jest-cli report their own version as the Jest version; any
   * other package gives null.
   */
  @Nullable
  private SemVer calcJestVersion() {
    return JestUtil.isJestOrJestCliPackage(myJestPackage.getName()) ? myJestPackage.getVersion(myProject) : null;
  }

  /**
   * For react-scripts family packages, finds a "jest" module through node_modules resolution from
   * the package root and reads that module's version. It returns null if the root or the module is
   * not found.
   */
  @Nullable
  private SemVer calcJestVersionFromDependencies() {
    if (!JestUtil.isReactScriptsFamilyPackage(myJestPackage)) {
      return null;
    }
    VirtualFile pkgRoot = LocalFileSystem.getInstance().findFileByPath(myJestPackage.getSystemIndependentPath());
    if (pkgRoot != null) {
      ResolvedModuleInfo info = NodeModuleSearchUtil.resolveModuleFromNodeModulesDir(
        pkgRoot, "jest", NodeModuleDirectorySearchProcessor.PROCESSOR);
      if (info != null) {
        return new NodePackage(info.getModuleSourceRoot().getPath()).getVersion();
      }
    }
    return null;
  }

  /**
   * Returns null when the run is not limited to files, which adds no path arguments and lets Jest
   * pick its own tests.
   */
  @Nullable
  private List<String> getTestFilePaths(@NotNull JestScopeKind scopeKind,
                                        @NotNull NodeJsInterpreter interpreter) {
    // Paths are mapped to how the interpreter sees them, e.g. a remote or container path.
    if (myFailedTests != null) {
      List<String> paths = ContainerUtil.map(
        myFailedTests, item -> NodeInterpreterUtil.convertLocalPathToRemote(item.getTestFilePath(), interpreter)
      );
      // The HashSet removes repeated paths when several failed tests share a file, but the
      // original order is lost.
      return new ArrayList<>(new HashSet<>(paths));
    }
    else if (scopeKind == JestScopeKind.TEST_FILE || scopeKind == JestScopeKind.SUITE || scopeKind == JestScopeKind.TEST) {
      // Test-file, suite and single-test scopes all restrict the run to the one configured file.
      String testFilePath = JestUtil.resolveFilePath(myRunSettings.getTestFileSystemDependentPath());
      return Collections.singletonList(NodeInterpreterUtil.convertLocalPathToRemote(testFilePath, interpreter));
    }
    return null;
  }

  /**
   * Builds the --testPathPattern value. One path uses JestUtil's pattern for it. Several paths are
   * escaped separately and joined as an anchored alternation, e.g. paths a and b become "^(a|b)$"
   * after escaping.
   */
  @NotNull
  private static String getTestFilePathPattern(@NotNull List<String> testFilePaths) {
    if (testFilePaths.size() ==1) {
      return JestUtil.getTestFilePathPattern(testFilePaths.get(0));
    }

    return "^("  + StringUtil.join(testFilePaths, JSTestRunnerUtil::escapeJavaScriptRegexp, "|") + ")$";
  }

  @Nullable
  private String getTestNamePattern(@NotNull JestScopeKind testKind) {
    // Failed tests take priority: each one's list of names becomes one alternative in the combined
    // pattern.
    if (myFailedTests != null) {
      return JSTestRunnerUtil.getTestsPattern(
        ContainerUtil.map(myFailedTests, JestFailedTest::getTestNames), false
      );
    }
    else if (JestScopeKind.SUITE == testKind || JestScopeKind.TEST == testKind) {
      // The last flag is true for a suite, so the pattern is built for a suite name rather than a
      // single test name.
      return JSTestRunnerUtil.buildTestNamesPattern(myProject, myRunSettings.getTestFileSystemDependentPath(),
                                                    myRunSettings.getTestNames(), JestScopeKind.SUITE == testKind);
    }
    else {
      // Test-file and other scopes put no name filter on the run.
      return null;
    }
  }

  /**
   * May return null when the temp file cannot be created; the warning is logged and the null is
   * stored too, so the next call tries again.
   */
  @Nullable
  private static File getOrCreateEmptyInputFile() {
    File input = TEMP_INPUT_FILE;
    // The cached file is reused only while it still exists as a regular file.
    if (input == null || !input.isFile()) {
      try {
        input = FileUtil.createTempFile("intellij-jest-empty-input", null, true);
      }
      catch (IOException e) {
        LOG.warn("jest: cannot create temp file", e);
      }
      TEMP_INPUT_FILE = input;
    }
    return input;
  }

  /**
   * User environment data is applied before NodeCommandLineUtil adds its own variables, and the
   * Jest-specific values are set last.
   */
  private void configureEnvironment(@NotNull GeneralCommandLine commandLine) {
    myRunSettings.getEnvData().configureCommandLine(commandLine, true);
    NodeCommandLineUtil.configureUsefulEnvironment(commandLine);
    // CI=1 is set for react-scripts family packages, whose test script checks CI, so the run does
    // not go into watch mode.
    if (JestUtil.isReactScriptsFamilyPackage(myJestPackage)) {
      commandLine.getEnvironment().put("CI", "1");
    }

    // The registry key defaults to true; only when it is turned off is the
    // Jasmine-reporter-disabled variable passed to the helper scripts.
    if (!Registry.is("jest.test.tree.use.jasmine.reporter", true)) {
      commandLine.getEnvironment().put("_JB_INTELLIJ_JASMINE_REPORTER_DISABLED", Boolean.toString(true));
    }
  }

  /**
   * Builds the test-tree console and attaches message filters in turn: the framework's stack-trace
   * filters, then the Node console filter, then the Jest filter.
   */
  @NotNull
  private ConsoleView createSmtRunnerConsoleView(@Nullable File workingDirectory,
                                                 @NotNull JestConsoleProperties consoleProperties) {
    ConsoleView consoleView = SMTestRunnerConnectionUtil.createConsole(consoleProperties.getTestFrameworkName(), consoleProperties);
    // The Node stack-trace filter is added to the properties before they are copied into the view,
    // so it is installed along with the rest.
    consoleProperties.addStackTraceFilter(new NodeStackTraceFilter(myProject, workingDirectory));
    for (Filter filter : consoleProperties.getStackTrackFilters()) {
      consoleView.addMessageFilter(filter);
    }
    consoleView.addMessageFilter(new NodeConsoleAdditionalFilter(myProject, workingDirectory));
    consoleView.addMessageFilter(new JestFilter());
    return consoleView;
  }

  /**
   * Uses placeholders gathered in configureCommandLine; if configuration has not run yet, the
   * folder has nothing to show.
   */
  @Override
  public void foldCommandLine(@NotNull ConsoleView consoleView, @NotNull ProcessHandler processHandler) {
    myFolder.foldCommandLine(consoleView, processHandler);
  }
}
