/*
 * Wraps one Docker agent application and routes every agent call through the owning
 * RemoteDockerRuntime's executeAgentTask, which converts failures into ServerRuntimeException. An
 * instance either adopts an existing agent application or builds and deploys a new deployment from
 * a config; the factory variants retry creation once after an image initializer, such as a pull,
 * when WrappedNotFoundException escapes. Attaching stores a terminal pipe whose streams back
 * getStdout, getStderr, getStdin and the output collectors, and whose close releases the semaphore
 * that wait4terminal blocks on. Run-to-completion and download helpers delete the container with
 * its volumes in a finally block, so cleanup happens on success and on failure.
 */
package com.intellij.docker.remoteRunRuntime;

import com.intellij.docker.DockerAgentPathMapperImpl;
import com.intellij.docker.RemoteDockerRuntimeUtil;
import com.intellij.docker.agent.DockerAgent;
import com.intellij.docker.agent.DockerAgentApplication;
import com.intellij.docker.agent.DockerAgentDeployment;
import com.intellij.docker.agent.DockerAgentDeploymentConfig;
import com.intellij.docker.agent.DockerAgentPathMapper;
import com.intellij.docker.agent.settings.DockerAgentContainerInspection;
import com.intellij.docker.agent.settings.DockerSystemInfo;
import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe;
import com.intellij.docker.i18n.DockerBundle;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.util.AbstractProgressIndicatorExBase;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.wm.ex.ProgressIndicatorEx;
import com.intellij.remoteServer.util.ServerRuntimeException;
import com.intellij.util.ArrayUtil;
import com.intellij.util.Function;
import com.intellij.util.concurrency.Semaphore;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RemoteDockerApplicationRuntime {

  private final static Logger LOG = Logger.getInstance(RemoteDockerApplicationRuntime.class);

  private final RemoteDockerRuntime myRuntime;

  /**
   * Starts lowered by the constructor and is raised only by the attached pipe's close callback, so
   * wait4terminal blocks until the terminal session ends.
   */
  private final Semaphore mySemaphore;
  private DockerTerminalPipe myPipe;
  /**
   * Either the application passed to the adopting factory or the deployment built by
   * create(config); most methods dereference it.
   */
  private DockerAgentApplication myApplication;

  private RemoteDockerApplicationRuntime(RemoteDockerRuntime dockerRuntime,  DockerAgentApplication agentApplication) {
    this(dockerRuntime);
    myApplication = agentApplication;
  }

  private RemoteDockerApplicationRuntime(RemoteDockerRuntime dockerRuntime) {
    myRuntime = dockerRuntime;
    mySemaphore = new Semaphore();
    // Lowering here means waitFor cannot return before attach has registered a close callback and
    // the pipe has closed.
    mySemaphore.down();
  }

  public static RemoteDockerApplicationRuntime create(RemoteDockerRuntime runtime, DockerAgentApplication agentApplication) {
    return new RemoteDockerApplicationRuntime(runtime, agentApplication);
  }

  public static RemoteDockerApplicationRuntime create(RemoteDockerRuntime dockerRuntime,
                                                      DockerAgentDeploymentConfig config) throws ServerRuntimeException {
    RemoteDockerApplicationRuntime runtime = new RemoteDockerApplicationRuntime(dockerRuntime);
    // Runs createDeployment and deploy as agent tasks; if either throws, the exception leaves the
    // factory and no runtime is returned.
    runtime.create(config, dockerRuntime.getProject());
    return runtime;
  }

  public void start() throws ServerRuntimeException {
    executeAgentTask(() -> {
      myApplication.startContainer();
      return null;
    });
  }

  public void attach() throws ServerRuntimeException {
    executeAgentTask(() -> {
      DockerTerminalPipe terminalPipe = myApplication.attach().join();
      // The pipe returned by setOnClose is the one stored, so every later stream accessor reads
      // the pipe that carries the semaphore release.
      myPipe = terminalPipe.setOnClose(() -> mySemaphore.up());
      return null;
    });
  }

  public void startAndAttach() throws ServerRuntimeException {
    // Attach runs first so the pipe is in place when start runs the container.
    attach();
    start();
  }

  @NotNull
  public ProcessOutput exec(String @NotNull [] command) throws IOException, ServerRuntimeException {
    // The exec call is joined inside the agent task; the pipe is then drained on the calling
    // thread.
    DockerTerminalPipe pipe = executeAgentTask(() -> myApplication.exec(command).join());
    return consumePipeToProcessOutput(pipe);
  }

  private DockerAgentDeployment create(DockerAgentDeploymentConfig config, Project project)
    throws ServerRuntimeException {
    // Without a project, paths pass through unchanged in both directions; with one, the
    // project-aware mapper translates them.
    DockerAgentPathMapper pathMapper = project == null
                                       ? new DockerAgentPathMapper() {
      @Override
      public String expandPath(String remotePath) {
        return remotePath;
      }

      @Override
      public String collapsePath(String localPath) {
        return localPath;
      }
    }

                                       : new DockerAgentPathMapperImpl(project);
    DockerAgentDeployment deployment = executeAgentTask(() -> getAgent().createDeployment(config, pathMapper));
    // Stored before deploying so the removal and inspection methods act on this deployment.
    myApplication = deployment;
    String applicationName;
    // For a build-only config the first image tag names the deployment, e.g. tags {"app:1",
    // "app:latest"} give "app:1"; a blank or absent first tag falls back to the untagged-image
    // message. Otherwise the container name is used the same way.
    if (config.isBuildImageOnly()) {
      String tag = ArrayUtil.getFirstElement(config.getImageTags());
      applicationName = StringUtil.isEmptyOrSpaces(tag)
                        ? DockerBundle.message("RemoteDockerApplicationRuntime.untagged.image")
                        : tag;
    }
    else {
      String containerName = config.getContainerName();
      applicationName = StringUtil.isEmptyOrSpaces(containerName)
                        ? DockerBundle.message("RemoteDockerApplicationRuntime.untagged.container")
                        : containerName;
    }

    executeAgentTask(() -> {
      deployment.deploy(applicationName, null, null);
      return null;
    });

    return deployment;
  }

  public ProcessOutput startAndGetOutput() throws ServerRuntimeException, IOException {
    try {
      startAndAttach();
      return wait4AndGetOutput();
    }
    finally {
      // Runs whether start, attach or waiting succeeds or throws, so a one-shot run leaves no
      // container or volumes behind.
      removeContainerWithVolumes();
    }
  }

  /**
   * Each removal or stop helper logs the agent failure at info level and swallows it, so calling
   * them from finally blocks never replaces the exception already in flight.
   */
  public void removeContainer() {
    try {
      executeAgentTask(() -> {
        myApplication.deleteContainer();
        return null;
      });
    }
    catch (ServerRuntimeException e) {
      LOG.info(e.getMessage());
      // ignore exception
    }
  }

  public void removeImage() {
    try {
      executeAgentTask(() -> {
        myApplication.deleteImage();
        return null;
      });
    }
    catch (ServerRuntimeException e) {
      LOG.info(e.getMessage());
      // ignore exception
    }
  }

  public void removeContainerWithVolumes() {
    try {
      executeAgentTask(() -> {
        myApplication.deleteContainerWithVolumes();
        return null;
      });
    }
    catch (ServerRuntimeException e) {
      LOG.info(e.getMessage());
      // ignore exception
    }
  }

  private void stopContainerImmediate() {
    try {
      executeAgentTask(() -> {
        myApplication.stopContainerImmediate(LOG::info);
        return null;
      });
    }
    catch (ServerRuntimeException e) {
      LOG.info(e.getMessage());
      // ignore exception
    }
  }

  /**
   * Every agent operation in this class funnels through here, so failures surface uniformly as
   * ServerRuntimeException.
   */
  public <T> T executeAgentTask(Computable<T> task) throws ServerRuntimeException {
    return myRuntime.executeAgentTask(task);
  }

  /**
   * myPipe is null until attach has run; the three stream getters require attach first.
   */
  public InputStream getStdout() {
    return myPipe.getTerminalOutput();
  }

  public InputStream getStderr() {
    return myPipe.getTerminalErrorOutput();
  }

  public OutputStream getStdin() {
    return myPipe.getTerminalInput();
  }

  public void wait4terminal() {
    mySemaphore.waitFor();
  }

  public int wait4Exit() throws ServerRuntimeException {
    // Blocks inside an agent task until the container exits and returns its exit code.
    return executeAgentTask(() -> myApplication.waitForExit());
  }

  public ProcessOutput wait4AndGetOutput() throws IOException, ServerRuntimeException {
    ProcessOutput output = new ProcessOutput();
    // The indicator, if any, belongs to the calling thread's progress context.
    ProgressIndicator indicator = ProgressManager.getInstance().getProgressIndicator();
    InputStreamConsumer stdoutConsumer = InputStreamConsumer.consume(myPipe.getTerminalOutput());
    InputStreamConsumer stderrConsumer = InputStreamConsumer.consume(myPipe.getTerminalErrorOutput());
    // Only indicators that accept state delegates get the hook; cancelling them stops the
    // container on a pooled thread so the cancelling thread is not blocked by the agent call.
    if (indicator instanceof ProgressIndicatorEx) {
      ((ProgressIndicatorEx)indicator).addStateDelegate(new AbstractProgressIndicatorExBase() {

        @Override
        public void cancel() {
          ApplicationManager.getApplication().executeOnPooledThread(() -> stopContainerImmediate());
        }
      });
    }

    // Both streams are handed to consumers before waiting for exit; the results are collected only
    // after the exit code is known.
    int exitCode = wait4Exit();
    output.setExitCode(exitCode);
    output.appendStdout(stdoutConsumer.wait4Result());
    output.appendStderr(stderrConsumer.wait4Result());
    return output;
  }

  @NotNull
  private static ProcessOutput consumePipeToProcessOutput(@NotNull DockerTerminalPipe pipe) throws IOException {
    ProcessOutput output = new ProcessOutput();
    InputStreamConsumer stdoutConsumer = InputStreamConsumer.consume(pipe.getTerminalOutput());
    InputStreamConsumer stderrConsumer = InputStreamConsumer.consume(pipe.getTerminalErrorOutput());
    // No exit status is read from the exec pipe; the returned output always reports 0, and callers
    // see only the collected stdout and stderr.
    int exitCode = 0;
    output.setExitCode(exitCode);
    output.appendStdout(stdoutConsumer.wait4Result());
    output.appendStderr(stderrConsumer.wait4Result());
    return output;
  }

  public DockerAgentContainerInspection inspect() throws ServerRuntimeException {
    return executeAgentTask(() -> myApplication.inspect());
  }

  public DockerSystemInfo getSystemInfo() throws ServerRuntimeException {
    return executeAgentTask(() -> myApplication.getSystemInfo());
  }

  public RemoteDockerRuntime getDockerRuntime() {
    return myRuntime;
  }

  public DockerAgent getAgent() {
    return myRuntime.getAgent();
  }

  public DockerAgentApplication getAgentApplication() {
    return myApplication;
  }

  /**
   * Downloads then deletes the container with volumes, even when the download throws.
   */
  public void downloadDirectoryAndRemove(String remote,
                                         File local,
                                         Map<String, String> pathNameMapping,
                                         String ignoreMappingFor) throws IOException, ServerRuntimeException {
    try {
      downloadDirectory(remote, local, pathNameMapping, ignoreMappingFor);
    }
    finally {
      removeContainerWithVolumes();
    }
  }

  public void downloadDirectory(@NotNull String resourcePath,
                                @NotNull File targetFile,
                                @Nullable Map<String, String> remoteToLocalPathName,
                                @Nullable String ignoreMappingFor) throws IOException, ServerRuntimeException {
    // Uses the runtime's agent executor for the transfer; a null mapping or ignore value is passed
    // on unchanged.
    RemoteDockerRuntimeUtil.download(myApplication, myRuntime.getAgentExecutor(), resourcePath, targetFile, remoteToLocalPathName, ignoreMappingFor);
  }

  /**
   * Static pass-through to the shared tar extraction; it does not touch instance state.
   */
  public static void extractTar(@NotNull File tarFile,
                                @NotNull String resourcePath,
                                @NotNull File targetFile,
                                @Nullable Function<String, String> remoteToLocalPath) throws IOException {
    RemoteDockerRuntimeUtil.extractTar(tarFile, resourcePath, targetFile, remoteToLocalPath);
  }

  @NotNull
  static String replacePathPrefix(@NotNull String path, @NotNull String newPrefix) {
    return RemoteDockerRuntimeUtil.replacePathPrefix(path, newPrefix);
  }

  public String getContainerId() {
    // Requires an application to be set; the id comes from the agent application.
    return getAgentApplication().getContainerId();
  }

  /**
   * On WrappedNotFoundException the initializer runs once and creation is retried once; a second
   * failure of any kind, or a failure of the initializer, propagates to the caller.
   */
  public static RemoteDockerApplicationRuntime createWithImageInitialization(
    RemoteDockerRuntime runtime,
    DockerAgentDeploymentConfig config,
    ImageInitializer initializer
  ) throws ServerRuntimeException, IOException {
    try {
      return RemoteDockerApplicationRuntime.create(runtime, config);
    } catch (WrappedNotFoundException wnfe) {
      // The tags are logged with the caught exception to show which image was missing before
      // initialization starts.
      LOG.debug("Image {", Arrays.toString(config.getImageTags()), "} has not been found", wnfe);
      initializer.init();
      return RemoteDockerApplicationRuntime.create(runtime, config);
    }
  }

  public interface ImageInitializer {
    void init() throws IOException, ServerRuntimeException;
  }

  public static RemoteDockerApplicationRuntime createWithPullImage(
    RemoteDockerRuntime runtime,
    DockerAgentDeploymentConfig config
  ) throws IOException, ServerRuntimeException {
    String[] tags = config.getImageTags();
    // Pulling needs a single reference, e.g. tags {"a", "b"} or an empty array raise IOException
    // before any agent call is made.
    if (tags.length != 1) throw new IOException("Exactly one image tag or ID is required: " + Arrays.toString(tags));
    // The pull runs only if the first creation attempt reports the image as not found.
    return RemoteDockerApplicationRuntime.createWithImageInitialization(runtime, config, () -> runtime.pullImage(tags[0]));
  }
}
