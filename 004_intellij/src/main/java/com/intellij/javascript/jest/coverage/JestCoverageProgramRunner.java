/*
 * Runs Jest configurations under the Coverage executor and feeds the lcov.info that Jest writes
 * into the IDE coverage view. Before the run starts, execute subscribes to the project message bus
 * so it can capture the coverage configuration published for this exact run profile. Once the run
 * content exists, a results-viewer listener reacts to each finished test run by tracking the lcov
 * file until it settles or the process terminates. A per-finish AtomicBoolean lets only the first
 * of those triggers schedule the UI-thread step that copies the file to the configuration's
 * coverage path and asks CoverageDataManager to load it.
 */
package com.intellij.javascript.jest.coverage;

import com.intellij.coverage.CoverageDataManager;
import com.intellij.coverage.CoverageHelper;
import com.intellij.coverage.CoverageRunnerData;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionManager;
import com.intellij.execution.configurations.ConfigurationInfoProvider;
import com.intellij.execution.configurations.RunConfigurationBase;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.configurations.WrappingRunConfiguration;
import com.intellij.execution.configurations.coverage.CoverageEnabledConfiguration;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.runners.DefaultProgramRunnerKt;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.ProgramRunner;
import com.intellij.execution.testframework.sm.runner.ui.SMTRunnerConsoleView;
import com.intellij.execution.testframework.sm.runner.ui.TestResultsViewer;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.javascript.jest.JestConsoleProperties;
import com.intellij.javascript.jest.JestCoverageConfig;
import com.intellij.javascript.jest.JestCoverageConfigListener;
import com.intellij.javascript.jest.JestRunConfiguration;
import com.intellij.javascript.jest.JestRunProfileState;
import com.intellij.javascript.jest.JestUtil;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.io.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

/**
 * Handles only coverage runs of Jest configurations; other executors and profiles are left to
 * other runners.
 */
final class JestCoverageProgramRunner implements ProgramRunner<RunnerSettings> {
  private static final Logger LOG = Logger.getInstance(JestCoverageProgramRunner.class);
  /**
   * The runner id is the simple class name, so it stays the same across runs.
   */
  private static final String COVERAGE_RUNNER_ID = JestCoverageProgramRunner.class.getSimpleName();

  @NotNull
  @Override
  public String getRunnerId() {
    return COVERAGE_RUNNER_ID;
  }

  @Override
  public boolean canRun(@NotNull String executorId, @NotNull RunProfile profile) {
    // Both conditions must hold: the executor id must be exactly "Coverage" and the profile must
    // be a JestRunConfiguration.
    return "Coverage".equals(executorId) && profile instanceof JestRunConfiguration;
  }

  @Override
  public RunnerSettings createConfigurationData(@NotNull ConfigurationInfoProvider settingsProvider) {
    // Supplies the runner settings that updateCoverageView later reads back from the environment
    // and passes to processGatheredCoverage.
    return new CoverageRunnerData();
  }

  @Override
  public void execute(@NotNull ExecutionEnvironment environment)
    throws ExecutionException {
    // The project-level service is the initial parent, so the subscription is released when the
    // project closes even if no descriptor is ever created.
    Disposable listeningForCoverageConfig = Disposer.newDisposable(
      JestCoverageDisposable.getInstance(environment.getProject()), "jest");
    // Subscribing before the run starts means a configuration message published early in the run
    // is not missed.
    Supplier<JestCoverageConfig> coverageConfigSupplier = getCoverageConfigSupplier(environment, listeningForCoverageConfig);
    ExecutionManager.getInstance(environment.getProject()).startRunProfile(environment, state -> {
      RunContentDescriptor descriptor = DefaultProgramRunnerKt.executeState(state, environment, this);
      if (descriptor != null) {
        // Re-parenting to the descriptor ends the subscription when the run tab is closed rather
        // than only when the project closes.
        Disposer.register(descriptor, listeningForCoverageConfig);
        doExecute(descriptor, (JestRunProfileState)state, environment, coverageConfigSupplier);
      }
      return descriptor;
    });
  }

  @SuppressWarnings("Convert2Lambda")
  @NotNull
  private static Supplier<JestCoverageConfig> getCoverageConfigSupplier(@NotNull ExecutionEnvironment environment,
                                                                        @NotNull Disposable listeningForCoverageConfig) {
    AtomicReference<JestCoverageConfig> coverageConfigRef = new AtomicReference<>();
    // Unwrapping lets the identity check in the listener compare against the JestRunConfiguration
    // itself rather than a wrapper around it.
    RunProfile thisRunProfile = WrappingRunConfiguration.unwrapRunProfile(environment.getRunProfile());
    environment.getProject().getMessageBus().connect(listeningForCoverageConfig)
      .subscribe(JestConsoleProperties.COVERAGE_CONFIG_TOPIC, new JestCoverageConfigListener() {
        @Override
        public void onJestConfigReceived(@NotNull JestRunConfiguration configuration, @NotNull JestCoverageConfig jestCoverageConfig) {
          // The check uses reference equality, so messages for other Jest runs are ignored; a
          // later message for this profile replaces an earlier one.
          if (configuration == thisRunProfile) {
            coverageConfigRef.set(jestCoverageConfig);
          }
        }
      });
    // Returns null until a matching configuration has been received.
    return () -> coverageConfigRef.get();
  }

  private static void doExecute(@NotNull RunContentDescriptor descriptor,
                                @NotNull JestRunProfileState state,
                                @NotNull ExecutionEnvironment environment,
                                @NotNull Supplier<JestCoverageConfig> coverageConfigSupplier) {
    // The flag is true while a test run is in progress, so a tracker left over from an earlier
    // finish stops once a rerun begins.
    AtomicBoolean restarted = new AtomicBoolean(false);
    ((SMTRunnerConsoleView)descriptor.getExecutionConsole()).getResultsViewer().addEventsListener(
      new TestResultsViewer.EventsListener() {
        @Override
        public void onTestingStarted(@NotNull TestResultsViewer sender) {
          restarted.set(true);
        }

        @Override
        public void onTestingFinished(@NotNull TestResultsViewer sender) {
          restarted.set(false);
          JestCoverageConfig coverageConfig = coverageConfigSupplier.get();
          // The supplier returns null when no coverage configuration arrived for this profile, so
          // no lcov location is known.
          if (coverageConfig == null) {
            showError(environment.getProject(), JavaScriptBundle.message("jest.coverage.directory.not.found.notification.content"));
            LOG.warn("Cannot find coverageDirectory option from Jest configuration");
            return;
          }
          // Jest writes lcov.info directly inside the configured coverage directory.
          File lcovFile = new File(coverageConfig.getCoverageDirectory().toFile(), "lcov.info");
          // the lcov file is processed only once: when it settles down or when the process terminates
          AtomicBoolean processedWithLcovFile = new AtomicBoolean(false);
          // The predicate turns false once the project or environment is disposed or a new test
          // run has started; the action hands the file on through processWithLcovFile.
          FileModificationsSettledDownTracker tracker = new FileModificationsSettledDownTracker(
            lcovFile.toString(),
            10,
            100,
            5,
            300,
            () -> !environment.getProject().isDisposed() && !Disposer.isDisposed(environment) && !restarted.get(),
            () -> processWithLcovFile(environment, lcovFile, processedWithLcovFile, state)
          );
          ProcessHandler processHandler = descriptor.getProcessHandler();
          if (processHandler != null) {
            if (Disposer.isDisposed(environment)) {
              LOG.warn("Already disposed " + environment);
              return;
            }
            // Passing the environment as parent disposable removes this listener when the
            // environment is disposed.
            processHandler.addProcessListener(new ProcessAdapter() {
              @Override
              public void processTerminated(@NotNull ProcessEvent event) {
                processWithLcovFile(environment, lcovFile, processedWithLcovFile, state);
                tracker.stop();
              }
            }, environment);

            // The process may already have ended before the listener was added, in which case
            // processTerminated would never fire; a second call is harmless because of the
            // processed flag.
            if (processHandler.isProcessTerminated()) {
              processWithLcovFile(environment, lcovFile, processedWithLcovFile, state);
              tracker.stop();
            }
          }
        }
      });
  }

  private static void processWithLcovFile(@NotNull ExecutionEnvironment env,
                                          @NotNull File lcovFile,
                                          @NotNull AtomicBoolean processed,
                                          @NotNull JestRunProfileState jestState) {
    // Only the first caller among the tracker, the termination listener and the direct check flips
    // the flag and schedules work; later calls do nothing.
    if (processed.compareAndSet(false, true)) {
      // Coverage loading runs on the UI thread, and the task is dropped if the project is disposed
      // first.
      ApplicationManager.getApplication().invokeLater(
        () -> {
          // The environment can be disposed between scheduling and running, so this is checked
          // again here.
          if (!Disposer.isDisposed(env)) {
            updateCoverageView(env, lcovFile, jestState);
          }
        },
        env.getProject().getDisposed());
    }
  }

  private static void updateCoverageView(@NotNull ExecutionEnvironment env,
                                         @NotNull File lcovFile,
                                         @NotNull JestRunProfileState jestState) {
    RunConfigurationBase<?> runConfiguration = (RunConfigurationBase<?>)env.getRunProfile();
    CoverageEnabledConfiguration coverageEnabledConfiguration = CoverageEnabledConfiguration.getOrCreate(runConfiguration);
    // Clears the previous suite so data from an earlier run is not shown with the new results.
    CoverageHelper.resetCoverageSuit(runConfiguration);
    String coverageFilePath = coverageEnabledConfiguration.getCoverageFilePath();
    // Without a target path there is nowhere to copy the report, so the view is left unchanged.
    if (coverageFilePath == null) return;
    if (lcovFile.isFile()) {
      try {
        // The Jest report overwrites the configuration's coverage file, which is what
        // processGatheredCoverage reads.
        FileUtil.copy(lcovFile, new File(coverageFilePath));
      }
      catch (IOException ex) {
        LOG.error("Cannot copy " + lcovFile.getAbsolutePath() + " to " + coverageFilePath, ex);
        return;
      }
    }
    else {
      showError(env.getProject(), JavaScriptBundle.message("jest.coverage.cannot.find.lcov.info.notification.content",
                                                            lcovFile.getAbsolutePath()));
      LOG.warn("Cannot find Jest coverage: " + lcovFile.getAbsolutePath());
      return;
    }
    RunnerSettings runnerSettings = env.getRunnerSettings();
    // The settings come from createConfigurationData; a null value skips loading, though the file
    // has already been copied.
    if (runnerSettings != null) {
      JestCoverageRunner coverageRunner = JestCoverageRunner.getInstance();
      // The shared runner instance gets this run's working directory and interpreter just before
      // the gathered coverage is processed.
      coverageRunner.setWorkingDirectory(jestState.getRunSettings().getWorkingDirSystemDependentPath());
      coverageRunner.setInterpreter(jestState.getRunSettings().getInterpreterRef().resolve(env.getProject()));
      CoverageDataManager.getInstance(env.getProject())
        .processGatheredCoverage(runConfiguration, runnerSettings);
    }
  }

  /**
   * Project service used only as a parent disposable; its empty dispose still lets Disposer
   * release registered children when the project closes.
   */
  @Service(Service.Level.PROJECT)
  public static final class JestCoverageDisposable implements Disposable {
    @Override
    public void dispose() {
    }

    @NotNull
    public static JestCoverageDisposable getInstance(@NotNull Project project) {
      return ServiceManager.getService(project, JestCoverageDisposable.class);
    }
  }

  /**
   * Shows an error notification under the fixed Jest coverage title.
   */
  private static void showError(@NotNull Project project, @NotNull @NlsContexts.NotificationContent String content) {
    JestUtil.notify(
      project,
      JavaScriptBundle.message("jest.coverage.notification.title"),
      content,
      NotificationType.ERROR);
  }
}
