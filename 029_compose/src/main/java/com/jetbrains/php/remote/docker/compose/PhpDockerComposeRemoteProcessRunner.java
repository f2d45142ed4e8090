/*
 * Runs PHP command lines inside a Docker Compose service and wraps their output for the IDE.
 * getProcessOutput does a one-off `run` and captures the output. The other process entry points go
 * through startRemoteProcess, which uses buildDockerComposeCommand to pick `exec`, `run` or `up`
 * from getDockerComposeCommand. fillSettings then copies the executable, arguments, working
 * directory and environment onto that command. One shared instance keeps the set of container ids
 * that already received helpers by archive copy. Non-verbose handlers send decoded colored chunks
 * through a prefix processor built from the compose service name.
 */
package com.jetbrains.php.remote.docker.compose;

import com.intellij.docker.agent.DockerAgentApplication;
import com.intellij.docker.compose.configuration.beans.common.RestartPolicy;
import com.intellij.docker.compose.service.DockerComposeServiceClient;
import com.intellij.docker.compose.service.commands.AbstractServiceCmd;
import com.intellij.docker.compose.service.commands.ComposeServiceExecCmd;
import com.intellij.docker.compose.service.commands.ComposeServiceRunCmd;
import com.intellij.docker.compose.service.commands.ComposeServiceUpCmd;
import com.intellij.docker.remote.DockerComposeContainerUtil;
import com.intellij.docker.remote.DockerComposeCredentialsHolder;
import com.intellij.docker.remote.run.common.VolumesBuilder;
import com.intellij.docker.remote.run.runtime.DockerUtil;
import com.intellij.docker.remoteRunRuntime.RemoteDockerRuntime;
import com.intellij.docker.remoteRunRuntime.WrappedInternalServerErrorException;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.AnsiEscapeDecoder;
import com.intellij.execution.process.BaseProcessHandler;
import com.intellij.execution.process.CapturingProcessRunner;
import com.intellij.execution.process.KillableColoredProcessHandler;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.remote.ColoredRemoteProcessHandler;
import com.intellij.remote.RemoteProcess;
import com.intellij.remoteServer.util.ServerRuntimeException;
import com.intellij.util.ObjectUtils;
import com.intellij.util.PathMappingSettings.PathMapping;
import com.intellij.util.PathUtil;
import com.intellij.util.SmartList;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.remote.PhpRemoteProcessRunner;
import com.jetbrains.php.remote.PhpRemoteTransfer;
import com.jetbrains.php.remote.docker.PhpDockerHelpersManager;
import com.jetbrains.php.remote.docker.PhpDockerProcessUtil;
import com.jetbrains.php.remote.interpreter.PhpRemoteSdkAdditionalData;
import com.jetbrains.php.remote.interpreter.PhpRemoteSdkTypeData;
import com.jetbrains.php.run.PhpExternalExecutionException;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.UndeclaredThrowableException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpDockerComposeRemoteProcessRunner extends PhpRemoteProcessRunner {
  private static final Logger LOG = Logger.getInstance(PhpDockerComposeRemoteProcessRunner.class);

  /**
   * Single instance returned by getInstance, so the container-id set below is shared by every
   * caller of this runner.
   */
  private static final PhpDockerComposeRemoteProcessRunner ourInstance = new PhpDockerComposeRemoteProcessRunner();

  /**
   * Ids of containers that already received a helpers copy on the `exec` path. Nothing here
   * removes entries, so each container is copied to at most once for the life of the instance.
   */
  private final Set<String> myContainersWithHelpers = new HashSet<>();

  @NotNull
  public static PhpRemoteProcessRunner getInstance() {
    return ourInstance;
  }

  @Override
  @NotNull
  public ProcessOutput getProcessOutput(@NotNull Project project,
                                        @NotNull PhpRemoteSdkAdditionalData sdkData,
                                        @NotNull GeneralCommandLine commandLine,
                                        @NotNull String title,
                                        @Nullable JComponent component)
    throws ExecutionException, InterruptedException {
    // A null result means the SDK is not backed by Docker Compose credentials, and this runner
    // cannot continue without them.
    DockerComposeCredentialsHolder docker = PhpDockerProcessUtil.tryGetDockerCredentials(sdkData);
    if (docker == null) throw new IllegalArgumentException();
    try {
      final RemoteDockerRuntime dockerRuntime = PhpDockerProcessUtil.createDockerRuntime(docker, project);
      DockerComposeServiceClient serviceClient = DockerComposeServiceClient.getInstance(dockerRuntime);
      ComposeServiceRunCmd cmd = serviceClient.runServiceCmd();
      // Passing true makes the executable the container entrypoint, so only the arguments become
      // the service command.
      fillSettings(commandLine, docker, cmd, true);

      // Helpers are reached through the shared helpers volume rather than copied, and additional
      // path mappings are not applied on this path.
      cmd.withSharedVolume(PhpDockerHelpersManager.getHelpersContainerSharedVolume(dockerRuntime));
      // No restart policy and remove-on-exit make this a throwaway container that goes away once
      // the captured command finishes.
      BaseProcessHandler processHandler = cmd.withRestartPolicy(RestartPolicy.noRestart()).withRemove(true).execute();
      final CapturingProcessRunner processRunner = new CapturingProcessRunner(processHandler);
      // Blocks until the process ends, collecting stdout, stderr and the exit code into the
      // returned ProcessOutput.
      ProcessOutput output = processRunner.runProcess();
      return output;
    }
    catch (WrappedInternalServerErrorException e) {
      throw DockerUtil.propagateInternalServerErrorException(e);
    }
    catch (ServerRuntimeException | IOException e) {
      throw DockerUtil.propagateRemoteSdkException(e);
    }
    catch (UndeclaredThrowableException e) {
      // The helper is told about InterruptedException, which this method declares; its result is
      // cast and thrown as an UndeclaredThrowableException.
      throw (UndeclaredThrowableException)DockerUtil.propagateRuntimeExceptionCause(e, InterruptedException.class);
    }
  }

  /**
   * Shared by all three command kinds to copy a local command line onto a compose service command.
   * With overwriteEntrypoint true, `php -r 'echo $x;'` becomes entrypoint `php` and command `-r`,
   * `echo $$x;`. With false, `php` stays as the first command element and the image entrypoint is
   * kept.
   */
  public static void fillSettings(@NotNull GeneralCommandLine commandLine,
                                  @NotNull DockerComposeCredentialsHolder docker,
                                  @NotNull AbstractServiceCmd service,
                                  boolean overwriteEntrypoint) {
    service.withConfigurationPath(docker.getComposeFilePaths());
    service.withServiceName(docker.getComposeServiceName());

    File workingDir = commandLine.getWorkDirectory();
    if (workingDir != null) {
      // The local working directory is converted to a Unix-style path, because it is used inside
      // the Linux container.
      service.withWorkingDir(DockerUtil.toUnixPath(workingDir.getPath()));
    }

    List<String> params = new ArrayList<>();
    if (overwriteEntrypoint) {
      service.withEntrypoint(commandLine.getExePath());
    }
    else {
      params.add(commandLine.getExePath());
    }
    for (String param : commandLine.getParametersList().getArray()) {
      // Docker Compose interpolates `$`, so dollar signs are escaped as `$$`
      params.add(StringUtil.replace(param, "$", "$$"));
    }
    service.withCommand(params.toArray(new String[0]));
    Map<String, String> newEnvs = new HashMap<>();
    // Put before the command line's environment, so a caller-supplied JETBRAINS_REMOTE_RUN
    // overrides this default of "1".
    newEnvs.put("JETBRAINS_REMOTE_RUN", "1");
    newEnvs.putAll(commandLine.getEnvironment());
    service.withEnvironment(newEnvs);
    // Environment taken from the compose credentials is passed through a separate setter from the
    // command-line environment above.
    service.withEnvs(DockerComposeContainerUtil.getEnvs(docker));
  }

  @NotNull
  @Override
  public Process getRemoteProcess(@NotNull Project project,
                                  @NotNull PhpRemoteSdkAdditionalData sdkData,
                                  @NotNull GeneralCommandLine commandLine,
                                  PathMapping @NotNull ... additionalMappings)
    throws ExecutionException {

    PhpDockerComposeStartCommand command = getDockerComposeCommand(sdkData);

    return startRemoteProcess(project, sdkData, commandLine, true, command, additionalMappings);
  }

  @NotNull
  public static PhpDockerComposeStartCommand getDockerComposeCommand(@NotNull PhpRemoteSdkAdditionalData sdkData) {
    // The registry flag forces `up` for every SDK and ignores the command stored in the
    // interpreter settings.
    if (Registry.is("php.use.docker.compose.up")) {
      return PhpDockerComposeStartCommand.UP;
    }

    PhpRemoteSdkTypeData typeData = sdkData.getTypeData();
    // SDK type data of any other kind falls back to `run`.
    PhpDockerComposeStartCommand command = typeData instanceof PhpDockerComposeTypeData ?
                                           ((PhpDockerComposeTypeData)typeData).getCommand() : PhpDockerComposeStartCommand.RUN;
    return command;
  }

  @Override
  public boolean canRunBackgroundProcess(@NotNull Project project, @NotNull PhpRemoteSdkAdditionalData sdkData) {
    // Reports that background processes are unsupported, even though getRemoteBackgroundProcess
    // below can still start one without helpers.
    return false;
  }

  @NotNull
  @Override
  public Process getRemoteBackgroundProcess(@NotNull Project project,
                                            @NotNull PhpRemoteSdkAdditionalData sdkData,
                                            @NotNull GeneralCommandLine commandLine,
                                            PathMapping @NotNull ... additionalMappings)
    throws ExecutionException {
    // Background runs skip helpers (withHelpers is false) but still apply the additional mappings.
    return startRemoteProcess(project, sdkData, commandLine, false, getDockerComposeCommand(sdkData), additionalMappings);
  }

  @NotNull
  private Process startRemoteProcess(@NotNull Project project,
                                     @NotNull PhpRemoteSdkAdditionalData sdkData,
                                     @NotNull GeneralCommandLine commandLine,
                                     boolean withHelpers,
                                     @NotNull PhpDockerComposeStartCommand command,
                                     PathMapping @NotNull ... additionalMappings)
    throws ExecutionException {
    DockerComposeCredentialsHolder docker = PhpDockerProcessUtil.tryGetDockerCredentials(sdkData);
    if (docker == null) throw new IllegalArgumentException();
    try {
      RemoteDockerRuntime runtime = PhpDockerProcessUtil.createDockerRuntime(docker, project);

      AbstractServiceCmd cmd = buildDockerComposeCommand(project, runtime, docker, commandLine,
                                                         sdkData, withHelpers, command, additionalMappings);

      // The command is only started here. Just the raw Process is returned, and the caller builds
      // its own handler later through createRemoteProcessHandler.
      KillableColoredProcessHandler processHandler = cmd.execute();
      LOG.debug("Executing: " + processHandler.getCommandLine());
      return processHandler.getProcess();
    }
    catch (WrappedInternalServerErrorException e) {
      throw DockerUtil.propagateInternalServerErrorException(e);
    }
    catch (IOException | ServerRuntimeException e) {
      throw DockerUtil.propagateRemoteSdkException(e);
    }
  }

  /**
   * Chooses how the process reaches the service. `exec` runs in an already running container,
   * `run` starts a one-off container, and the fallback `up` starts the service. Helpers and extra
   * mappings are copied for `exec` and mounted as volumes for the other two.
   */
  @NotNull
  private AbstractServiceCmd buildDockerComposeCommand(@NotNull Project project,
                                                       @NotNull RemoteDockerRuntime dockerRuntime,
                                                       @NotNull DockerComposeCredentialsHolder docker,
                                                       @NotNull GeneralCommandLine commandLine,
                                                       PhpRemoteSdkAdditionalData sdkData, boolean withHelpers,
                                                       @NotNull PhpDockerComposeStartCommand command,
                                                       PathMapping @NotNull [] additionalMappings)
    throws IOException, ServerRuntimeException, ExecutionException {
    if (command == PhpDockerComposeStartCommand.EXEC) {
      DockerAgentApplication container = DockerComposeContainerUtil.findContainerByServiceName(project, dockerRuntime, docker, true);
      // `exec` needs an existing container, so a missing one fails before any command is
      // configured.
      if (container == null) {
        throw new PhpExternalExecutionException(PhpBundle.message("docker.compose.failed.to.start.container"));
      }
      ComposeServiceExecCmd cmd = DockerComposeServiceClient.getInstance(dockerRuntime).execServiceCmd();
      List<String> subcommand = new SmartList<>();
      // on Windows the command is executed without a PTY
      if (SystemInfo.isWindows) {
        cmd.withNoPty(true);
        // `-T` disables pseudo-TTY allocation in `docker compose exec`, matching the no-PTY flag
        // set on the command itself.
        subcommand.add("-T");
      }
      // The container's index comes from its labels, with 1 as the default. Only a scaled replica
      // adds an option: index 2 gives `--index=2`, or `-T`, `--index=2` on Windows.
      int index = DockerComposeContainerUtil.getContainerIndex(container.getContainerLabels(), 1);
      if (index != 1) {
        subcommand.add("--index=" + index);
      }
      if (!subcommand.isEmpty()) {
        // Subcommand options are attached only when at least one was collected.
        cmd.withSubcommandOptions(subcommand);
      }
      // Passing false keeps the container's entrypoint, so the executable becomes the first word
      // of the exec command.
      fillSettings(commandLine, docker, cmd, false);

      String containerId = container.getContainerId();
      String remotePath = sdkData.getHelpersPath();
      if (withHelpers && !myContainersWithHelpers.contains(containerId)) {
        File tempDirectory = FileUtil.createTempDirectory("phpstorm-helpers-docker-compose", "", false);
        try {
          // The staging folder is named after the last segment of the remote helpers path. Copying
          // it into the remote parent then recreates that exact path: for `/opt/helpers`,
          // `<temp>/helpers` is copied into `/opt`.
          File newHelpersDir = new File(tempDirectory.getPath() + "/" + PathUtil.getFileName(remotePath));
          FileUtil.copyDir(new File(PhpRemoteTransfer.getHelpersRoot().getPath()), newHelpersDir);
          container.copyArchiveToContainer(PathUtil.getParentPath(remotePath), newHelpersDir.getPath());
        }
        finally {
          // The temporary copy is deleted even when the archive upload fails.
          FileUtil.delete(tempDirectory);
        }
        // The id is recorded only after the copy succeeds, so a failed upload is retried on the
        // next exec into the same container.
        myContainersWithHelpers.add(containerId);
      }
      // Exec cannot add volumes to a running container, so each additional mapping is copied into
      // the parent directory of its remote root instead of being mounted there.
      for (PathMapping mapping : additionalMappings) {
        // These copies are not tracked in myContainersWithHelpers, so they are repeated on every
        // call.
        container.copyArchiveToContainer(PathUtil.getParentPath(mapping.getRemoteRoot()), FileUtil.toSystemDependentName(mapping.getLocalRoot()));
      }
      return cmd;
    }
    else if (command == PhpDockerComposeStartCommand.RUN) {
      ComposeServiceRunCmd cmd = DockerComposeServiceClient.getInstance(dockerRuntime).runServiceCmd();
      configureUpOrRunService(dockerRuntime, docker, commandLine, withHelpers, additionalMappings, cmd);
      // withNoDeps(false) leaves linked services to start as usual, and remove-on-exit discards
      // the one-off container afterwards.
      cmd.withRestartPolicy(RestartPolicy.noRestart())
        .withNoDeps(false).withRemove(true);
      return cmd;
    }
    else {
      // Unlike `run`, no restart policy or removal is set for `up`, so those follow the compose
      // file and the command's defaults.
      ComposeServiceUpCmd cmd = DockerComposeServiceClient.getInstance(dockerRuntime).upServicesCmd();
      configureUpOrRunService(dockerRuntime, docker, commandLine, withHelpers, additionalMappings, cmd);
      return cmd;
    }
  }

  /**
   * Shared setup for `run` and `up`. Helpers come through the shared volume, and each extra
   * mapping is bind-mounted at its remote root. An empty mapping array still sets an empty volume
   * list.
   */
  private static void configureUpOrRunService(@NotNull RemoteDockerRuntime dockerRuntime,
                                              @NotNull DockerComposeCredentialsHolder docker,
                                              @NotNull GeneralCommandLine commandLine,
                                              boolean withHelpers,
                                              PathMapping @NotNull [] additionalMappings,
                                              @NotNull AbstractServiceCmd cmd) throws IOException, ServerRuntimeException {
    fillSettings(commandLine, docker, cmd, true);

    if (withHelpers) {
      cmd.withSharedVolume(PhpDockerHelpersManager.getHelpersContainerSharedVolume(dockerRuntime));
    }

    VolumesBuilder volumesBuilder = VolumesBuilder.builder();
    for (PathMapping mapping : additionalMappings) {
      // The local root is converted to the host's separator style before being bound, because
      // Docker on Windows expects native paths.
      volumesBuilder.addBoundVolume(mapping.getRemoteRoot(), FileUtil.toSystemDependentName(mapping.getLocalRoot()));
    }
    cmd.withVolumes(volumesBuilder.build());
  }

  @NotNull
  @Override
  public ProcessHandler createRemoteProcessHandler(@NotNull Process process,
                                                   @NotNull String commandTitle,
                                                   @NotNull Charset charset,
                                                   @NotNull PhpRemoteSdkAdditionalData remoteData,
                                                   boolean verbose) {
    // Only non-verbose output goes through the compose prefix processing; verbose output keeps the
    // base runner's handler.
    if (!verbose) {
      return createNotVerboseHandler(process, commandTitle, charset, remoteData);
    }

    ProcessHandler handler = super.createRemoteProcessHandler(process, commandTitle, charset, remoteData, true);
    return handler;
  }

  @NotNull
  @Override
  public Process startRemoteProcessWithoutHelpers(@NotNull Project project,
                                                  @NotNull PhpRemoteSdkAdditionalData data,
                                                  @NotNull GeneralCommandLine commandLine) throws ExecutionException {
    PhpDockerComposeStartCommand command = getDockerComposeCommand(data);
    return startRemoteProcess(project, data, commandLine, false, command);
  }

  @NotNull
  private static ProcessHandler createNotVerboseHandler(@NotNull Process process,
                                                        @NotNull String commandTitle,
                                                        @NotNull Charset charset,
                                                        @NotNull PhpRemoteSdkAdditionalData remoteData) {
    DockerComposeCredentialsHolder credentials =
      ObjectUtils.tryCast(remoteData.connectionCredentials().getCredentials(), DockerComposeCredentialsHolder.class);
    String composeServiceName = credentials != null ? credentials.getComposeServiceName() : null;

    // A RemoteProcess gets the remote-process handler type, and any other Process gets a killable
    // local handler.
    if (process instanceof RemoteProcess) {
      return new MyColoredRemoteProcessHandler((RemoteProcess)process, commandTitle, charset, composeServiceName);
    }
    return new MyColoredKillableRemoteProcessHandler(process, commandTitle, charset, composeServiceName);
  }

  /**
   * Implementing ColoredChunksAcceptor makes the ANSI decoder deliver whole chunk lists here
   * instead of per-piece text. Each list goes through the prefix processor before reaching the
   * base class's coloredTextAvailable.
   */
  private static class MyColoredRemoteProcessHandler extends ColoredRemoteProcessHandler<RemoteProcess>
    implements AnsiEscapeDecoder.ColoredChunksAcceptor {
    private final PhpDockerComposePrefixProcessor myProcessor;

    MyColoredRemoteProcessHandler(@NotNull RemoteProcess process, String commandLine, Charset charset, String composeServiceName) {
      super(process, commandLine, charset);
      // The lambda calls super.coloredTextAvailable, so text coming out of the processor takes the
      // base class's normal path.
      myProcessor = new PhpDockerComposePrefixProcessor(composeServiceName, (text, key) -> super.coloredTextAvailable(text, key));
    }

    @Override
    public void coloredChunksAvailable(@NotNull List<Pair<String, Key>> chunks) {
      myProcessor.accept(chunks);
    }
  }

  /**
   * Same chunk routing as the remote handler above, built on KillableColoredProcessHandler for
   * plain Process objects.
   */
  private static class MyColoredKillableRemoteProcessHandler extends KillableColoredProcessHandler
    implements AnsiEscapeDecoder.ColoredChunksAcceptor {
    private final PhpDockerComposePrefixProcessor myProcessor;

    MyColoredKillableRemoteProcessHandler(@NotNull Process process, String commandLine, Charset charset, String composeServiceName) {
      super(process, commandLine, charset);
      // Processed chunks return through the superclass method, so the base handler's normal text
      // path still receives each chunk.
      myProcessor = new PhpDockerComposePrefixProcessor(composeServiceName, (text, key) -> super.coloredTextAvailable(text, key));
    }

    @Override
    public void coloredChunksAvailable(@NotNull List<Pair<String, Key>> chunks) {
      myProcessor.accept(chunks);
    }
  }
}
