/*
 * Runs JestRunConfiguration end to end and checks what it starts and shows. Each test takes the
 * template configuration of the Jest configuration type and points it at a small package in a
 * fresh temporary folder, with a math module and a test file where one test passes and one fails.
 * Some tests write a jest package of a chosen version whose script prints its arguments, working
 * folder and one variable as JSON, so that run() can check the command line. Others use the jest
 * installed at the jest.package property and read the console. The coverage tests check which
 * program runner takes a coverage run and that the run's lcov file reaches CoverageDataManager.
 */
package com.intellij.javascript.jest;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.intellij.coverage.CoverageDataManager;
import com.intellij.coverage.CoverageRunnerData;
import com.intellij.execution.ExecutionResult;
import com.intellij.execution.Executor;
import com.intellij.execution.configuration.EnvironmentVariablesData;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.PathEnvironmentVariableUtil;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.configurations.coverage.CoverageEnabledConfiguration;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.process.BaseProcessHandler;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessListener;
import com.intellij.execution.process.ProcessOutputTypes;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.ProgramRunner;
import com.intellij.execution.testframework.sm.runner.ui.SMTRunnerConsoleView;
import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.javascript.HelperFilesLocator;
import com.intellij.javascript.jest.scope.JestScopeKind;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterRef;
import com.intellij.javascript.nodejs.util.NodePackage;
import com.intellij.mock.MockProject;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.io.FileUtil;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import static org.junit.jupiter.api.Assertions.*;

class JestRunProfileStateTest {
  /**
   * node must be on the PATH, because every run's settings use it as the interpreter.
   */
  private static final String NODE = PathEnvironmentVariableUtil.findInPath("node").getPath();
  /** The jest that .ci/run installs (see the pom). */
  private static final NodePackage JEST = new NodePackage(System.getProperty("jest.package"));

  /**
   * JUnit gives each test method its own folder, so the packages written by one test never reach
   * another.
   */
  @TempDir
  Path dir;
  private final MockProject project = new MockProject();

  @BeforeAll
  static void load() {
    // Loading plugins fills the extension lists that configuration() and the coverage tests
    // search, and partLoadsWithoutFailures checks the outcome.
    PluginManagerCore.loadPlugins();
    assertTrue(JEST.isValid(), "jest is not installed at " + JEST);
  }

  private JestRunConfiguration configuration() {
    // orElseThrow fails the test when no type with the id "JavaScriptTestRunnerJest" is
    // registered; the first factory's template is used.
    ConfigurationType type = ConfigurationType.CONFIGURATION_TYPE_EP.getExtensionList().stream()
      .filter(t -> t.getId().equals("JavaScriptTestRunnerJest")).findFirst().orElseThrow();
    return (JestRunConfiguration)type.getConfigurationFactories()[0].createTemplateConfiguration(project);
  }

  /** A stand-in jest package of that version whose command prints its arguments, working folder and one variable as JSON. */
  private NodePackage jest(String version) throws Exception {
    // The package is dir/node_modules/jest: bin/../package.json lands in that folder, and the
    // NodePackage is made from the parent of bin.
    Path jest = Files.createDirectories(dir.resolve("node_modules/jest/bin"));
    Files.writeString(jest.resolve("../package.json"),
                      "{\"name\": \"jest\", \"version\": \"" + version + "\", \"bin\": {\"jest\": \"./bin/jest.js\"}}");
    // argv.slice(2) drops the node path and the script path, so args holds only what the
    // configuration passed.
    Files.writeString(jest.resolve("jest.js"), "console.log(JSON.stringify({args: process.argv.slice(2), cwd: process.cwd(), " +
                                               "answer: process.env.ANSWER}));\n");
    return new NodePackage(jest.getParent().toString());
  }

  /** Settings that run the tests of a small package: "math adds" passes, "math subtracts" fails. */
  private JestRunSettings.Builder settings(NodePackage jest, JestScopeKind scope) throws Exception {
    // The package is dir/package.json, dir/src/math.js and dir/src/math.test.js; add(1, 2) is 3
    // and passes, subtract(3, 1) is 2, not 1, and fails.
    Path test = Files.createDirectories(dir.resolve("src")).resolve("math.test.js");
    Files.writeString(dir.resolve("package.json"), "{\"name\": \"math\"}");
    Files.writeString(test.resolveSibling("math.js"), "module.exports = {add: (a, b) => a + b, subtract: (a, b) => a - b};\n");
    Files.writeString(test, "const {add, subtract} = require('./math');\n" +
                            "describe('math', () => {\n" +
                            "  test('adds', () => expect(add(1, 2)).toBe(3));\n" +
                            "  test('subtracts', () => expect(subtract(3, 1)).toBe(1));\n" +
                            "});\n");
    // The working folder is dir itself, which is why the printed cwd is compared with dir's
    // canonical path.
    return new JestRunSettings.Builder().setInterpreterRef(NodeJsInterpreterRef.create(NODE)).setJestPackage(jest)
      .setWorkingDir(dir.toString()).setScopeKind(scope).setTestFile(test.toString());
  }

  /** Runs the configuration and gives what the stand-in jest printed. */
  private JsonObject run(JestRunConfiguration configuration) throws Exception {
    ExecutionResult result = start(configuration);
    StringBuilder stdout = new StringBuilder();
    // The listener is added before startNotify so no output is missed, and only STDOUT is kept so
    // stderr text cannot break the JSON.
    result.getProcessHandler().addProcessListener(new ProcessListener() {
      @Override
      public void onTextAvailable(ProcessEvent event, Key outputType) {
        if (outputType == ProcessOutputTypes.STDOUT) stdout.append(event.getText());
      }
    });
    result.getProcessHandler().startNotify();
    ((BaseProcessHandler<?>)result.getProcessHandler()).waitFor();
    // trim drops the trailing newline; parsing fails if the script printed anything besides its
    // single JSON object.
    return JsonParser.parseString(stdout.toString().trim()).getAsJsonObject();
  }

  private ExecutionResult start(JestRunConfiguration configuration) throws Exception {
    Executor executor = DefaultRunExecutor.getRunExecutorInstance();
    return configuration.getState(executor, new ExecutionEnvironment(configuration, executor, project, null)).execute(executor, null);
  }

  /** Runs the started configuration to its end and gives its console's text. */
  private static String consoleText(ExecutionResult result) {
    // startNotify starts event delivery and waitFor blocks until the process has ended, so the
    // console holds the whole run.
    BaseProcessHandler<?> process = (BaseProcessHandler<?>)result.getProcessHandler();
    process.startNotify();
    process.waitFor();
    ConsoleViewImpl console = (ConsoleViewImpl)((SMTRunnerConsoleView)result.getExecutionConsole()).getConsole();
    // Deferred text is moved into the editor's document before it is read; without this the text
    // could still be buffered.
    console.flushDeferredText();
    return console.getEditor().getDocument().getText();
  }

  private static List<String> args(JsonObject printed) {
    List<String> args = new ArrayList<>();
    printed.getAsJsonArray("args").forEach(arg -> args.add(arg.getAsString()));
    return args;
  }

  @Test
  void jestRunsATestByNameAndPath() throws Exception {
    JestRunConfiguration configuration = configuration();
    // The names "math" and "adds 1 + 2" become the pattern ^math adds 1 \+ 2$: joined by a space,
    // anchored, with the plus escaped.
    configuration.setRunSettings(settings(jest("27.0.6"), JestScopeKind.TEST).setTestNames(List.of("math", "adds 1 + 2"))
                                   .setJestOptions("--ci").setEnvData(EnvironmentVariablesData.create(Map.of("ANSWER", "42"), true)).build());
    // The update-snapshot option is one-shot: it adds --updateSnapshot to this run and is cleared
    // afterwards.
    configuration.setOptionUpdateSnapshot();

    JsonObject printed = run(configuration);
    // The expected path after --runTestsByPath is canonical with forward slashes, while cwd is
    // compared in the platform's own form.
    String testPath = FileUtil.toSystemIndependentName(dir.resolve("src/math.test.js").toFile().getCanonicalPath());
    assertEquals(List.of("--ci", "--updateSnapshot", "--colors",
                         "--reporters", HelperFilesLocator.resolvePathForExecution("jest-intellij/lib/jest-intellij-reporter.js"), "--verbose",
                         "--testNamePattern=^math adds 1 \\+ 2$", "--runTestsByPath", testPath), args(printed));
    assertEquals(dir.toFile().getCanonicalPath(), printed.get("cwd").getAsString());
    assertEquals("42", printed.get("answer").getAsString());
    assertFalse(configuration.isOptionUpdateSnapshot(), "snapshots are updated once");
  }

  @Test
  void oldJestGetsAPathPatternAndTheResultsProcessor() throws Exception {
    JestRunConfiguration configuration = configuration();
    // With version 19.0.2 and a test-file scope, the arguments are --colors,
    // --testResultsProcessor with its module, and one --testPathPattern, four in all.
    configuration.setRunSettings(settings(jest("19.0.2"), JestScopeKind.TEST_FILE).build());

    List<String> args = args(run(configuration));
    assertEquals(List.of("--colors", "--testResultsProcessor",
                         HelperFilesLocator.resolvePathForExecution("jest-intellij/lib/jest-intellij-test-results-processor.js")),
                 args.subList(0, 3));
    assertEquals(4, args.size());
    assertTrue(args.get(3).startsWith("--testPathPattern="), args.get(3));
    // Matching the real path and rejecting "mathXtest.js" shows that the dots of the path are
    // escaped in the pattern.
    Pattern pattern = Pattern.compile(args.get(3).substring("--testPathPattern=".length()));
    String testPath = dir.resolve("src/math.test.js").toFile().getCanonicalPath();
    assertTrue(pattern.matcher(testPath).matches());
    assertFalse(pattern.matcher(testPath.replace("math.test.js", "mathXtest.js")).matches());
  }

  @Test
  void jestRunShowsEachTestsResultInItsConsole() throws Exception {
    JestRunConfiguration configuration = configuration();
    // This run uses the real jest with every test in scope, so the console shows the reporter's
    // output.
    configuration.setRunSettings(settings(JEST, JestScopeKind.ALL).build());

    ExecutionResult result = start(configuration);
    String text = consoleText(result);
    // The console line names the test file after FAIL and lists each test as passed or failed
    // under it; exit value 1 reflects the one failing test.
    assertTrue(text.contains("FAIL " + dir.resolve("src/math.test.js").toFile().getCanonicalPath() + "\n  passed math adds\n  failed math subtracts\n"),
               text);
    assertFalse(text.contains("jestConfig"), "the reporter's configuration is read, not shown: " + text);
    assertEquals(1, ((BaseProcessHandler<?>)result.getProcessHandler()).getProcess().exitValue());
  }

  @Test
  void oldJestShowsEachTestsResultThroughTheResultsProcessor() throws Exception {
    JestRunConfiguration configuration = configuration();
    configuration.setRunSettings(settings(jest("19.0.2"), JestScopeKind.TEST_FILE).build());
    // Jest 19 stand-in: hands its results to the --testResultsProcessor module and fails unless it gets them back.
    Files.writeString(dir.resolve("node_modules/jest/bin/jest.js"), String.join("\n",
      "const args = process.argv.slice(2);",
      "const processor = require(args[args.indexOf('--testResultsProcessor') + 1]);",
      "const results = {numFailedTests: 1, testResults: [{testFilePath: process.cwd() + '/src/math.test.js', numFailingTests: 1, testResults: [",
      "  {title: 'adds', ancestorTitles: ['math'], status: 'passed', failureMessages: [], duration: 1},",
      "  {title: 'subtracts', ancestorTitles: ['math'], status: 'failed', failureMessages: ['Expected: 1'], duration: 2}]}]};",
      "process.exitCode = processor(results) === results ? 1 : 2;"));

    // The script rewritten above exits with 1 only when the processor returns the very object it
    // was given, and with 2 otherwise.
    ExecutionResult result = start(configuration);
    String text = consoleText(result);
    assertTrue(text.contains("FAIL " + dir.resolve("src/math.test.js").toFile().getCanonicalPath() + "\n  passed math adds\n  failed math subtracts\n"),
               text);
    assertEquals(1, ((BaseProcessHandler<?>)result.getProcessHandler()).getProcess().exitValue());
  }

  @Test
  void coverageRunnerTakesJestRunsWithCoverageOnly() {
    // orElseThrow fails the test when no runner has the id JestCoverageProgramRunner.
    ProgramRunner<?> runner = ProgramRunner.PROGRAM_RUNNER_EP.getExtensionList().stream()
      .filter(r -> r.getRunnerId().equals("JestCoverageProgramRunner")).findFirst().orElseThrow();
    // The runner takes a Jest configuration only for the "Coverage" executor id, and no profile
    // that is not a Jest configuration.
    assertTrue(runner.canRun("Coverage", configuration()));
    assertFalse(runner.canRun(DefaultRunExecutor.EXECUTOR_ID, configuration()));
    RunProfile other = () -> "other";
    assertFalse(runner.canRun("Coverage", other));
  }

  @Test
  void coverageOfAJestRunIsHandedOnOnceItsProcessEnds() throws Exception {
    JestRunConfiguration configuration = configuration();
    configuration.setRunSettings(settings(JEST, JestScopeKind.ALL).build());
    // Only getId is overridden; "Coverage" is the id the coverage runner accepts.
    Executor coverage = new Executor() {
      @Override
      public String getId() {
        return "Coverage";
      }
    };
    ExecutionEnvironment environment = new ExecutionEnvironment(configuration, coverage, project, new CoverageRunnerData());
    // The first runner that accepts the coverage id with this configuration is used; the test
    // above expects it to be the coverage runner.
    ProgramRunner<?> runner = ProgramRunner.PROGRAM_RUNNER_EP.getExtensionList().stream()
      .filter(r -> r.canRun(coverage.getId(), configuration)).findFirst().orElseThrow();

    runner.execute(environment);

    CoverageDataManager coverageData = CoverageDataManager.getInstance(project);
    // execute returns before the process ends, so the suite file is polled every 50 ms for up to
    // 60 seconds.
    for (long end = System.currentTimeMillis() + 60_000; coverageData.getCurrentSuiteFile() == null && System.currentTimeMillis() < end; ) {
      Thread.sleep(50);
    }
    // The suite file is the configuration's coverage path, its text equals dir/coverage/lcov.info,
    // and that text names src/math.js relative to dir.
    assertEquals(new File(CoverageEnabledConfiguration.getOrCreate(configuration).getCoverageFilePath()), coverageData.getCurrentSuiteFile());
    String lcov = Files.readString(coverageData.getCurrentSuiteFile().toPath());
    assertEquals(Files.readString(dir.resolve("coverage/lcov.info")), lcov);
    assertTrue(lcov.contains("SF:src/math.js\n"), lcov);
  }

  @Test
  void partLoadsWithoutFailures() {
    // An empty failure list means the part's plugin loaded without reported problems.
    assertEquals(List.of(), PluginManagerCore.getPlugin("JavaScript.intellij").getFailures());
  }
}
