/*
 * Deploys and tears down a Docker Compose application by building compose CLI commands (up,
 * restart, down, stop) and running them asynchronously in the folder of the first compose file.
 * Their output streams into a terminal pipe. The constructor validates the compose files and
 * derives the working directory, application id and project name. Later tasks added through
 * appendDeploymentTask add to the set of files and environment variables, and also replace the
 * settings used for the next deploy. executeCli writes to the pipe that deploy installs, so deploy
 * has to run before any command. Each command's CompletableFuture is turned into the deployment or
 * undeployment callbacks.
 */
package com.intellij.docker.runtimes;

import com.intellij.docker.DockerComposeDownOptions;
import com.intellij.docker.DockerComposeRemoveImagesOnDown;
import com.intellij.docker.DockerDeploymentConfiguration;
import com.intellij.docker.DockerDeploymentConfigurationUtilsKt;
import com.intellij.docker.agent.cli.communicator.AsyncCliProcess;
import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe;
import com.intellij.docker.cli.executor.CliExecutor;
import com.intellij.docker.compose.cli.AbstractDockerComposeCmdCliBuilder;
import com.intellij.docker.compose.cli.DockerComposeCliUtil;
import com.intellij.docker.compose.cli.DockerComposeDownCliBuilder;
import com.intellij.docker.compose.cli.DockerComposeStopCliBuilder;
import com.intellij.docker.debug.DebugDeploymentTransformer;
import com.intellij.docker.debug.DockerDebugConnector;
import com.intellij.docker.i18n.DockerBundle;
import com.intellij.docker.remoteRunRuntime.RemoteDockerRuntime;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.remoteServer.impl.runtime.deployment.DeploymentTaskImpl;
import com.intellij.remoteServer.runtime.deployment.DeploymentRuntime;
import com.intellij.remoteServer.runtime.deployment.DeploymentTask;
import com.intellij.remoteServer.runtime.deployment.ServerRuntimeInstance;
import com.intellij.remoteServer.runtime.deployment.debug.DebugConnector;
import com.intellij.remoteServer.util.ServerRuntimeException;
import com.intellij.util.ArrayUtilRt;
import com.intellij.util.containers.ContainerUtil;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.stream.Collectors;

import kotlin.Unit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ComposeDeploymentRuntime extends ComposeApplicationRuntime {

  private static final Logger LOG = Logger.getInstance(ComposeDeploymentRuntime.class);
  private final Project myProject;
  private final DockerRuntimesCache myRuntimesCache;
  private final File myWorkingDirectory;
  // normalized compose project name derived from the working directory
  private final String myComposeProjectName;
  /**
   * Starts as a no-op, so stopDeploy before any command does nothing; executeCli overwrites it on
   * every call, so only the most recently started process can be cancelled.
   */
  private Runnable myStopDeployFunction = () -> {};
  /**
   * Null until deploy assigns it; executeCli dereferences it unconditionally.
   */
  private DockerTerminalPipe.WithTty myPipe;
  /**
   * Settings of the latest task, read by doDeploy and down; replaced as a whole on each append
   * rather than merged.
   */
  private NextDeployInfo myNextDeployInfo;
  /**
   * Insertion-ordered set, so files shared by several appended tasks appear once, in first-seen
   * order.
   */
  private final LinkedHashSet<File> myMergedComposeFiles = new LinkedHashSet<>();
  /**
   * Later tasks overwrite variables with the same name, because putAll keeps the last value.
   */
  private final Map<String, String> myMergedEnvironment = new LinkedHashMap<>();

  public ComposeDeploymentRuntime(@NotNull DockerRuntimesCache runtimesCache,
                                  @NotNull DeploymentTask<DockerDeploymentConfiguration> task) throws ServerRuntimeException {
    // Compose files come from the task's configuration, possibly patched by a debug transformer,
    // before delegating.
    this(runtimesCache, task, getComposeFiles(task));
  }

  public ComposeDeploymentRuntime(@NotNull DockerRuntimesCache runtimesCache,
                                  @NotNull DeploymentTask<DockerDeploymentConfiguration> task,
                                  @NotNull List<File> composeFiles) throws ServerRuntimeException {
    // computeApplicationId validates the files first, so an empty list or a missing file throws
    // ServerRuntimeException before any field is set.
    super(runtimesCache.getRuntimeContext(), computeApplicationId(composeFiles));
    myProject = task.getProject();
    myRuntimesCache = runtimesCache;
    myWorkingDirectory = computeWorkingDir(composeFiles);
    // Example: a working directory named "My App.v2" becomes "myappv2".
    myComposeProjectName = computeErasedProjectName(myWorkingDirectory.getName());
    myNextDeployInfo = new NextDeployInfo(task.getConfiguration(), composeFiles);
    myMergedComposeFiles.addAll(composeFiles);
    myMergedEnvironment.putAll(getTaskEnvironment(task));
  }

  /*
   * NextDeployInfo is taken from the latest deployment task, while compose files and
   * environment variables are merged from all appended deployment tasks.
   */
  void appendDeploymentTask(@NotNull DeploymentTask<DockerDeploymentConfiguration> newDeploymentTask) throws ServerRuntimeException {
    // computeWorkingDir below validates these files and throws for an empty list or an unreadable
    // file, leaving the runtime unchanged.
    List<File> newComposeFiles = getComposeFiles(myProject, newDeploymentTask.getConfiguration(), getDockerDebugTransformer(newDeploymentTask));
    File newWorkingDirectory = computeWorkingDir(newComposeFiles);

    // A different folder is only logged; the working directory and project name stay those from
    // construction, so commands still run in the original folder.
    if (newWorkingDirectory == null || !FileUtil.filesEqual(newWorkingDirectory, myWorkingDirectory)) {
      LOG.debug("Merging compose deployments from different folders: current work-dir: " + myWorkingDirectory +
                ", requested: " + newWorkingDirectory);
    }

    // Replaced before merging, so the next deploy or down uses this task's services, env file,
    // compose files and down options.
    myNextDeployInfo = new NextDeployInfo(newDeploymentTask.getConfiguration(), newComposeFiles);

    myMergedComposeFiles.addAll(newComposeFiles);
    myMergedEnvironment.putAll(getTaskEnvironment(newDeploymentTask));
  }

  /**
   * Returns null unless the task is a DeploymentTaskImpl whose debug connector is a
   * DockerDebugConnector; null leaves compose files unpatched.
   */
  private static @Nullable DebugDeploymentTransformer<?> getDockerDebugTransformer(@NotNull DeploymentTask<DockerDeploymentConfiguration> newDeploymentTask) {
    if (!(newDeploymentTask instanceof DeploymentTaskImpl)) return null;
    DebugConnector<?, ?> debugConnector = ((DeploymentTaskImpl<?>)newDeploymentTask).getDebugConnector();
    if (debugConnector instanceof DockerDebugConnector) {
      return ((DockerDebugConnector<?>)debugConnector).getDeploymentTransformer(newDeploymentTask);
    }
    return null;
  }

  /**
   * Snapshot of one configuration's services, env file, compose file paths and down options, read
   * when it is created.
   */
  private static class NextDeployInfo {
    private final DockerComposeDownOptions myDownOptions;
    private final List<Path> myComposeFiles;
    private final String myEnvFile;
    private final DockerDeploymentConfiguration myDeployment;
    private final String[] myServices;

    NextDeployInfo(@NotNull DockerDeploymentConfiguration deployment, @NotNull List<File> composeFiles) {
      myServices = ArrayUtilRt.toStringArray(deployment.getServices());
      myDeployment = deployment;
      myDownOptions = deployment.copyComposeDownOptions();
      myEnvFile = deployment.getEnvFilePath();
      myComposeFiles = ContainerUtil.map(composeFiles, File::toPath);
    }

    DockerComposeRemoveImagesOnDown getRemoveImagesPolicy() {
      return myDownOptions.getRemoveImages();
    }

    /**
     * ALL maps to all, LOCAL to local, and every other policy to none.
     */
    DockerComposeDownCliBuilder.ImageKind shouldRemoveImages() {
      switch (getRemoveImagesPolicy()) {
        case ALL -> {
          return DockerComposeDownCliBuilder.ImageKind.all;
        }
        case LOCAL -> {
          return DockerComposeDownCliBuilder.ImageKind.local;
        }
        default -> {
          return DockerComposeDownCliBuilder.ImageKind.none;
        }
      }
    }

    boolean shouldRemoveOrphans() {
      return myDownOptions.getRemoveOrphans();
    }

    boolean shouldRemoveVolumes() {
      return myDownOptions.getRemoveVolumes();
    }
  }

  @Override
  public @NotNull String getComposeProjectName() {
    return myComposeProjectName;
  }

  public static @NotNull String computeErasedProjectName(@NotNull String name) {
    // Removes every character outside letters, digits, hyphen and underscore, then lowercases.
    return StringUtil.toLowerCase(name.replaceAll("[^a-zA-Z0-9-_]+", ""));
  }

  @Override
  public @NotNull List<File> getComposeFiles() {
    // Returns a fresh list, so callers cannot modify the merged set.
    return new ArrayList<>(myMergedComposeFiles);
  }

  @Override
  protected @NotNull RemoteDockerRuntime getRuntimeHelper() throws ServerRuntimeException {
    RemoteDockerRuntime result = RemoteDockerRuntime.create(getServerConfiguration(), myProject);
    assert result != null;
    return result;
  }

  @Override
  public @NotNull CompletableFuture<Void> executeCli(@NotNull AbstractDockerComposeCmdCliBuilder<?> cliBuilder) {
    final CompletableFuture<Void> result = new CompletableFuture<>();
    GeneralCommandLine commandLine = cliBuilder.buildCommandLine();
    // Blank entries are removed so that unset options do not turn into empty CLI arguments.
    List<String> args = ContainerUtil.filter(commandLine.getCommandLineList(""),
                                             (arg) -> !StringUtil.isEmptyOrSpaces(arg));

    CliExecutor executor = new CliExecutor(commandLine.getExePath());
    HashMap<String, String> envs = new HashMap<>();
    // The merged deployment environment goes first; the command line's own environment overrides it.
    envs.putAll(myMergedEnvironment);
    envs.putAll(commandLine.getEnvironment());

    // The full command is echoed to the log pipe before it runs.
    myPipe.printlnSystem(commandLine.getCommandLineString());

    // Standard error lines go to printError and standard output to print. The exit code settles
    // the future, and the process runs in the working directory taken from the first compose file.
    AsyncCliProcess<Unit> cancelable =
      executor.execAsync(args,
                         envs,
                         errorLine -> {
                           myPipe.printError(errorLine);
                           return Unit.INSTANCE;
                         },
                         outputLine -> {
                           myPipe.print(outputLine);
                           return Unit.INSTANCE;
                         },
                         exitCode -> {
                           // Exit code 0 completes normally. Any other code, e.g. 1, completes
                           // exceptionally with a localized message carrying that code and also
                           // prints it as an error.
                           if (exitCode == 0) {
                             result.complete(null);
                           } else {
                             String message = DockerBundle.message("ComposeDeploymentRuntime.process.finished.error.message", exitCode);
                             result.completeExceptionally(new CompletionException(message, null));
                             myPipe.printlnError(message);
                           }
                           return Unit.INSTANCE;
                         },
                         myWorkingDirectory.getPath(),
                         null,
                         true);
    // Overwrites any earlier cancel hook, so stopDeploy targets only this latest process.
    myStopDeployFunction = () -> cancelable.cancel();
    return result;
  }

  /**
   * Reports started with a deploying runtime that exposes the pipe and stop hook, then runs up or
   * restart. A ServerRuntimeException raised while building the command is reported immediately; a
   * failed process is reported through the future.
   */
  public void deploy(ServerRuntimeInstance.@NotNull DeploymentOperationCallback callback) {
    DockerTerminalPipe.WithTty deployPipe =
      new DockerTerminalPipe.WithTty("DockerBuildLog.pipe", wrapIdeaLogger(LOG, false)).setUseBufferedWriter(true)
        .setShowCursor(false);
    // Must be assigned before doDeploy, because executeCli prints to myPipe.
    myPipe = deployPipe;

    callback.started(new DockerDeployingDeploymentRuntime(getApplicationName(), getContext()) {
      @Override
      public @NotNull DockerTerminalPipe getDeployLogPipe() {
        return deployPipe;
      }

      @Override
      public void stopDeploy() {
        myStopDeployFunction.run();
      }
    });

    final CompletableFuture<?> promise;
    try {
      promise = doDeploy();
    } catch (ServerRuntimeException e) {
      callback.errorOccurred(e.getMessage(), new DockerFailedDeploymentRuntime(getApplicationName(), getContext()) {
        @Override
        public @NotNull String getErrorMessage() {
          return e.getMessage();
        }
      });
      return;
    }
    // For a non-zero exit, e carries the message built in executeCli. The exceptionally stage also
    // runs if callback.succeeded itself throws.
    promise.thenRun(() -> callback.succeeded(this))
      .exceptionally(e -> {
        callback.errorOccurred(e.getMessage(), new DockerFailedDeploymentRuntime(getApplicationName(), getContext()) {
          @Override
          public @NotNull String getErrorMessage() {
            return e.getMessage();
          }
        });
        return null;
      });
  }

  private static @NotNull List<File> getComposeFiles(@NotNull DeploymentTask<DockerDeploymentConfiguration> deploymentTask) {
    return getComposeFiles(deploymentTask.getProject(), deploymentTask.getConfiguration(), getDockerDebugTransformer(deploymentTask));
  }

  /**
   * The primary source path comes first, then secondary ones. Null paths and paths that resolve to
   * no file are dropped, and a debug transformer may return a different list.
   */
  private static @NotNull List<File> getComposeFiles(@NotNull Project project,
                                                     @NotNull DockerDeploymentConfiguration configuration,
                                                     DebugDeploymentTransformer<?> debugDeploymentTransformer) {
    List<String> paths = new LinkedList<>();
    paths.add(configuration.getSourceFilePath());
    paths.addAll(configuration.getSecondarySourceFiles());
    List<File> composeFiles = paths.stream()
      .filter(Objects::nonNull)
      .map((fileName) -> DockerDeploymentConfigurationUtilsKt.getSourceFile(project, fileName))
      .filter(Objects::nonNull)
      .collect(Collectors.toList());
    List<File> fileList = debugDeploymentTransformer != null ? debugDeploymentTransformer.patchComposeFiles(composeFiles) : composeFiles;
    return fileList;
  }

  private static String computeApplicationId(@NotNull List<File> composeFiles) throws ServerRuntimeException {
    return "Docker-compose: " + computeWorkingDir(composeFiles).getName();
  }

  /**
   * The working directory is the parent of the first file only, so list order decides where
   * commands run.
   */
  private static File computeWorkingDir(@NotNull List<File> composeFiles) throws ServerRuntimeException {
    validateComposeFiles(composeFiles);
    return composeFiles.get(0).getParentFile();
  }

  private static void validateComposeFiles(@NotNull List<File> composeFiles) throws ServerRuntimeException {
    if (composeFiles.isEmpty()) {
      throw new ServerRuntimeException("Compose file is not specified");
    }

    // Nonexistent paths and directories both fail; the first such file is named in the exception.
    Optional<File> notReadable = composeFiles.stream().filter(file -> !file.exists() || !file.isFile()).findFirst();

    if (notReadable.isPresent()) {
      throw new ServerRuntimeException("Can't read compose file at " + notReadable.get());
    }
  }

  /**
   * Both branches receive the latest task's compose files and env file. up is configured from the
   * whole deployment, restart only from its services.
   */
  private CompletableFuture<?> doDeploy() throws ServerRuntimeException {
    final AbstractDockerComposeCmdCliBuilder<?> cliBuilder;

    if (shouldRestartOnDeploy()) {
      cliBuilder = DockerComposeCliUtil
        .buildRestartCommand(getRuntimeHelper())
        .withServices(myNextDeployInfo.myServices);
    } else {
      cliBuilder = DockerComposeCliUtil
        .buildUpCommand(getRuntimeHelper())
        .from(myNextDeployInfo.myDeployment);
    }

    cliBuilder.withFiles(myNextDeployInfo.myComposeFiles);
    cliBuilder.withEnvFile(myNextDeployInfo.myEnvFile);
    return executeCli(cliBuilder);
  }

  /**
   * Restart only when exactly one service is selected and the active manager reports it DEPLOYED
   * under this project name. Example: services ["web"] already deployed means restart web. Zero or
   * several services, or no manager, mean up.
   */
  private boolean shouldRestartOnDeploy() {
    String[] services = myNextDeployInfo.myServices;

    if (services.length != 1) return false;

    DockerRuntimesManagerService.DockerRuntimesManager manager = DockerRuntimesManagerService.getInstance().getActiveManager();

    if (manager == null) return false;

    return manager.findComposeServiceStatus(myComposeProjectName, services[0])
           == DockerRuntimesManagerService.ComposeServiceStatus.DEPLOYED;
  }

  /**
   * The down options come from the latest deploy info; without it nothing extra is removed. Files
   * come from getComposeFilePaths rather than the latest task's list.
   */
  public CompletableFuture<?> down() throws ServerRuntimeException {
    RemoteDockerRuntime helper = getRuntimeHelper();

    final DockerComposeDownCliBuilder cliBuilder = DockerComposeCliUtil
      .buildDownCommand(helper)
      .withFiles(getComposeFilePaths())
      .withRemoveVolumes(myNextDeployInfo != null && myNextDeployInfo.shouldRemoveVolumes())
      .withRemoveOrphans(myNextDeployInfo != null && myNextDeployInfo.shouldRemoveOrphans())
      .withRemoveImages(myNextDeployInfo != null ? myNextDeployInfo.shouldRemoveImages() : DockerComposeDownCliBuilder.ImageKind.none);

    return executeCli(cliBuilder);
  }

  /**
   * Stops every service name returned by getAllServiceNames, using the same compose file paths as
   * down.
   */
  public CompletableFuture<?> stopAllServices() throws ServerRuntimeException {
    RemoteDockerRuntime helper = getRuntimeHelper();
    String[] allServices = getAllServiceNames();

    DockerComposeStopCliBuilder cliBuilder = DockerComposeCliUtil
      .buildStopCommand(helper)
      .withFiles(getComposeFilePaths())
      .withServices(allServices);

    return executeCli(cliBuilder);
  }


  @Override
  public String toString() {
    // Identity hash plus application name, for log and debug output.
    return "@" + Integer.toHexString(this.hashCode()) + " id: " + getApplicationName() + ", [APP][++]";
  }

  @Override
  public boolean isUndeploySupported() {
    return true;
  }

  @Override
  public void undeploy(@NotNull DeploymentRuntime.UndeploymentTaskCallback callback) {
    CompletableFuture<?> downPromise;
    try {
      downPromise = down();
    }
    catch (ServerRuntimeException e) {
      callback.errorOccurred(e.getMessage());
      return;
    }

    downPromise
      .thenRun(() -> myRuntimesCache.composeApplicationUndeployed(this))
      .thenRun(() -> callback.succeeded())
      .exceptionally(e -> {
        callback.errorOccurred(e.getMessage());
        return null;
      });
  }

  /**
   * Variables with blank names are skipped, and names and values are trimmed. Duplicate trimmed
   * names keep the last value, e.g. " FOO"=a and "FOO "=b give FOO=b.
   */
  private static @NotNull Map<String, String> getTaskEnvironment(@NotNull DeploymentTask<DockerDeploymentConfiguration> task) {
    return task.getConfiguration().getEnvVars().stream()
      .filter(it -> !StringUtil.isEmptyOrSpaces(it.getName()))
      .collect(Collectors.toMap(it -> StringUtil.trim(it.getName()), it -> StringUtil.trim(it.getValue()), (v1, v2) -> v2));
  }
}
