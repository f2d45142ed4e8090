/*
 * Turns a deployment task into a Docker agent deployment and runs it. The constructor maps the
 * source (Dockerfile, image or other artifact) to a source type and file, and wraps the run
 * configuration in an agent config that a Docker debug connector may replace. It then creates the
 * agent deployment that every later call uses. deploy() reports a deploying runtime to the
 * callback, runs the agent build/run on the agent task executor and, on success, stores the
 * deployment as the application together with the returned deployment model. undeploy() and
 * deleteContainer() later read that state.
 */
package com.intellij.docker.runtimes;

import com.intellij.docker.DockerAgentPathMapperImpl;
import com.intellij.docker.DockerDeploymentConfiguration;
import com.intellij.docker.DockerDeploymentConfigurationUtilsKt;
import com.intellij.docker.agent.DockerAgentDeployment;
import com.intellij.docker.agent.DockerAgentDeploymentConfig;
import com.intellij.docker.agent.DockerAgentSourceType;
import com.intellij.docker.agent.progress.DockerImageBuilder;
import com.intellij.docker.agent.settings.DockerEnvVar;
import com.intellij.docker.agent.settings.DockerEnvVarImpl;
import com.intellij.docker.agent.settings.DockerLabel;
import com.intellij.docker.agent.settings.DockerLabelImpl;
import com.intellij.docker.agent.settings.DockerLink;
import com.intellij.docker.agent.settings.DockerLinkImpl;
import com.intellij.docker.agent.settings.DockerPortBinding;
import com.intellij.docker.agent.settings.DockerPortBindingImpl;
import com.intellij.docker.agent.settings.DockerVolumeBinding;
import com.intellij.docker.agent.settings.DockerVolumeBindingImpl;
import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe;
import com.intellij.docker.cli.executor.DockerCliImageBuilder;
import com.intellij.docker.debug.DebugDeploymentTransformer;
import com.intellij.docker.debug.DockerDebugConnector;
import com.intellij.docker.deploymentSource.DockerFileDeploymentSourceType;
import com.intellij.docker.deploymentSource.DockerImageDeploymentSourceType;
import com.intellij.docker.i18n.DockerBundle;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.remoteServer.configuration.deployment.DeploymentSource;
import com.intellij.remoteServer.impl.runtime.deployment.DeploymentTaskImpl;
import com.intellij.remoteServer.runtime.Deployment;
import com.intellij.remoteServer.runtime.deployment.DeploymentRuntime;
import com.intellij.remoteServer.runtime.deployment.DeploymentTask;
import com.intellij.remoteServer.runtime.deployment.ServerRuntimeInstance;
import com.intellij.remoteServer.runtime.deployment.debug.DebugConnector;
import com.intellij.remoteServer.runtime.deployment.debug.JavaDebugConnectionData;
import com.intellij.remoteServer.util.CallbackWrapper;
import com.intellij.remoteServer.util.ServerRuntimeException;
import com.intellij.util.ArrayUtil;
import com.intellij.util.execution.ParametersListUtil;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DockerDeploymentRuntime extends DockerApplicationRuntime {

  /**
   * Also wrapped into the writer of the build-log pipe in deploy(), so build output reaches the
   * IDE log.
   */
  private static final Logger LOG = Logger.getInstance(DockerDeploymentRuntime.class);

  /**
   * Created once at the end of the constructor from the possibly debug-transformed config; deploy,
   * stopDeploy and the success handler all act on this same instance.
   */
  private final DockerAgentDeployment myAgentDeployment;
  private final DeploymentTask<? extends DockerDeploymentConfiguration> myTask;

  /**
   * Fails with ServerRuntimeException before any agent call when a Dockerfile path is blank or
   * cannot be resolved, or when a non-Dockerfile, non-image source has no file.
   */
  DockerDeploymentRuntime(@NotNull DockerRuntimeContext context,
                          @NotNull DeploymentTask<? extends DockerDeploymentConfiguration> task,
                          @Nullable DockerGroupRuntime parentRuntime) throws ServerRuntimeException {
    super(context, task.getSource().getPresentableName(), parentRuntime);
    myTask = task;

    DeploymentSource source = task.getSource();
    final DockerAgentSourceType agentSourceType;
    final @Nullable File sourceFile;
    if (source.getType() instanceof DockerFileDeploymentSourceType) {
      agentSourceType = DockerAgentSourceType.FILE;
      // A blank path is rejected first so its message differs from the "cannot be found" case
      // below, which covers a path given but not resolved.
      if (StringUtil.isEmptyOrSpaces(task.getConfiguration().getSourceFilePath())) {
        throw new ServerRuntimeException("Dockerfile not specified");
      }
      File file = DockerDeploymentConfigurationUtilsKt.getSourceFile(task.getProject(), task.getConfiguration());
      if (file == null) {
        throw new ServerRuntimeException("Dockerfile cannot be found at " + task.getConfiguration().getSourceFilePath());
      }
      sourceFile = file;
    } else if (source.getType() instanceof DockerImageDeploymentSourceType) {
      // Image sources build nothing, so no file is passed to the agent.
      agentSourceType = DockerAgentSourceType.IMAGE;
      sourceFile = null;
    } else {
      // Any other source type is sent as FILE, using the file the source itself reports.
      agentSourceType = DockerAgentSourceType.FILE;
      sourceFile = source.getFile();
      if (sourceFile == null) {
        throw new ServerRuntimeException("Artifact file not found");
      }
    }
    DockerDeploymentConfiguration configuration = task.getConfiguration();
    // Apart from getFile and sourceType, which are fixed above, each getter reads the
    // configuration when the agent calls it, not when this object is built.
    DockerAgentDeploymentConfig agentDeploymentConfig = new DockerAgentDeploymentConfig.Adapter() {
      @Override
      public File getFile() {
        return sourceFile;
      }

      @Override
      public String @NotNull [] getImageTags() {
        // Trims each tag and drops empty ones, e.g. " app:1 ", "" and "latest" give "app:1" and
        // "latest".
        return Stream.of(configuration.getSeparateImageTags()).map(String::trim).filter(StringUtil::isNotEmpty).toArray(String[]::new);
      }

      @Override
      public String getContainerName() {
        // Only trimmed: a name of spaces becomes an empty string, not null.
        return Optional.ofNullable(configuration.getContainerName()).map(String::trim).orElse(null);
      }

      @Override
      public String[] getCustomRunOptions() {
        return parseToArray(configuration.getRunCliOptions());
      }

      @Override
      public String[] getCustomBuildOptions() {
        return parseToArray(configuration.getBuildCliOptions());
      }

      private String[] parseToArray(@Nullable String cliOptions) {
        // Blank or null options give null; otherwise ParametersListUtil splits the text the way it
        // splits a command line, so quoted parts stay as one argument.
        return StringUtil.isEmptyOrSpaces(cliOptions) ? null : ParametersListUtil.parseToArray(cliOptions);
      }

      @Override
      public DockerLabel[] getLabels() {
        // An unnamed container is tagged with the name of the run configuration that created it
        if (StringUtil.isEmptyOrSpaces(getContainerName())) {
          // The label is added only when the run settings exist and have a non-blank name; in
          // every other case there are no labels.
          RunnerAndConfigurationSettings settings = task.getExecutionEnvironment().getRunnerAndConfigurationSettings();
          if (settings != null && !StringUtil.isEmptyOrSpaces(settings.getName())) {
            DockerLabelImpl label = new DockerLabelImpl();
            label.setKey("com.intellij.docker.source.run.configuration");
            label.setValue(settings.getName());
            return new DockerLabel[]{label};
          }
        }
        return null;
      }

      @Override
      public String sourceType() {
        return agentSourceType.name();
      }

      @Override
      public boolean isBuildImageOnly() {
        return configuration.isBuildOnly();
      }

      @Override
      public File getCustomContextFolder() {
        String contextFolderPath = configuration.getContextFolderPath();
        // Uses the same resolution helper as the Dockerfile path, so relative folders are resolved
        // against the project the same way.
        return StringUtil.isEmptyOrSpaces(contextFolderPath) ? null
                                                             : DockerDeploymentConfigurationUtilsKt.getSourceFile(myTask.getProject(), contextFolderPath);
      }

      @Override
      public String[] getEntrypoint() {
        return parseCommandLine(configuration.getEntrypoint());
      }

      @Override
      public String[] getCommand() {
        return parseCommandLine(configuration.getCommand());
      }

      @Override
      public DockerPortBinding[] getPortBindings() {
        List<DockerPortBindingImpl> bindings = configuration.getPortBindings();
        return toObjectArrayOrNull(bindings, DockerPortBinding.class);
      }

      @Override
      public Boolean getPublishAllPorts() {
        // Sends TRUE or null, never FALSE.
        return isPublishAllPorts() ? Boolean.TRUE : null;
      }

      @Override
      public boolean isPublishAllPorts() {
        return configuration.isPublishAllPorts();
      }

      @Override
      public DockerLink[] getLinks() {
        List<DockerLinkImpl> links = configuration.getLinks();
        return toObjectArrayOrNull(links, DockerLink.class);
      }

      @Override
      public DockerVolumeBinding[] getVolumeBindings() {
        List<DockerVolumeBindingImpl> binds = configuration.getVolumeBindings();
        return toObjectArrayOrNull(binds, DockerVolumeBinding.class);
      }

      @Override
      public DockerEnvVar[] getEnvVars() {
        List<DockerEnvVarImpl> envVars = configuration.getEnvVars();
        return toObjectArrayOrNull(envVars, DockerEnvVar.class);
      }

      @Override
      public DockerEnvVar[] getBuildArgs() {
        List<DockerEnvVarImpl> envVars = configuration.getBuildArgs();
        return toObjectArrayOrNull(envVars, DockerEnvVar.class);
      }

      @Override
      public String @Nullable [] getImplicitlyRequiredImages() {
        List<String> references = configuration.getImagesToPullBeforeRun();
        // An empty list becomes null, matching the null-for-empty rule of the other array getters.
        return references.isEmpty() ? null : ArrayUtil.toStringArray(references);
      }
    };

    // Only a DeploymentTaskImpl whose debug connector is a DockerDebugConnector with a non-null
    // transformer can swap in a transformed config; otherwise the adapter above is used as is.
    if (task instanceof DeploymentTaskImpl) {
      DebugConnector<?, ?> debugConnector = ((DeploymentTaskImpl<?>)task).getDebugConnector();
      if (debugConnector instanceof DockerDebugConnector) {
        DebugDeploymentTransformer<DockerAgentDeploymentConfig> transformer = ((DockerDebugConnector)debugConnector).getDeploymentTransformer(task);
        if (transformer != null) {
          agentDeploymentConfig = transformer.transformConfig(agentDeploymentConfig);
        }
      }
    }

    myAgentDeployment = context.getAgent().createDeployment(agentDeploymentConfig, new DockerAgentPathMapperImpl(myTask.getProject()));
  }

  /**
   * Null and empty collections both give null, so the agent never receives an empty array from
   * these getters.
   */
  private static <T> T @Nullable [] toObjectArrayOrNull(Collection<? extends T> list, Class<T> clazz) {
    return list == null || list.isEmpty() ? null : ArrayUtil.toObjectArray(list, clazz);
  }

  /**
   * Unlike the adapter's parseToArray, only null or empty text gives null; whitespace-only text
   * still goes to the parser.
   */
  private static String[] parseCommandLine(String commandLine) {
    return StringUtil.isEmpty(commandLine) ? null : ParametersListUtil.parseToArray(commandLine);
  }


  @Override
  public DockerDeploymentConfiguration getConfiguration() {
    return myTask.getConfiguration();
  }

  /**
   * Order: callback.started first, so the UI gets the deploying runtime and its log pipe before
   * work begins, then the agent call runs asynchronously and its outcome reaches the callback
   * through the wrapper below.
   */
  public void deploy(@NotNull final ServerRuntimeInstance.DeploymentOperationCallback callback,
                     final @NotNull @Nls String deploymentDisplayName,
                     final @NotNull Boolean enableBuildKit) {
    // One pipe is shared by the deploying runtime's log view, the agent deploy call and the CLI
    // image builder, so all three write to and show the same stream.
    DockerTerminalPipe.WithTty deployPipe = new DockerTerminalPipe.WithTty("DockerBuildLog.pipe", wrapIdeaLogger(LOG, false))
      .setUseBufferedWriter(true)
      .setShowCursor(false);

    callback.started(new DockerDeployingDeploymentRuntime(getApplicationName(), getContext()) {
      @Override
      public void stopDeploy() {
        myAgentDeployment.stopDeploy();
      }

      @Override
      public @NotNull DockerTerminalPipe getDeployLogPipe() {
        return deployPipe;
      }

      @Override
      public boolean isAttachToContainerNeeded() {
        return myTask.getConfiguration().isAttachToContainerNeeded();
      }
    });

    CallbackWrapper<Void> result = new CallbackWrapper<Void>() {
      @Override
      public void onSuccess(Void aVoid) {
        // The application is set before callback.succeeded so that this runtime already has its
        // agent deployment when the deployment model is built from it; the returned model is kept
        // for deleteContainer.
        setApplication(myAgentDeployment);
        Deployment deploymentModel = callback.succeeded(DockerDeploymentRuntime.this);
        setDeploymentModel(deploymentModel);
      }

      @Override
      public void onError(@Nls String message) {
        // Reports a failed runtime that carries the error message, so the error can be shown for
        // this deployment.
        callback.errorOccurred(message, new DockerFailedDeploymentRuntime(getApplicationName(), getContext()) {
          @Override
          public @NotNull String getErrorMessage() {
            return message;
          }
        });
      }
    };

    // Runs on the agent task executor instead of the calling thread; the wrapper receives the
    // outcome.
    getAgentTaskExecutor().execute(() -> {
      myAgentDeployment.deploy(deploymentDisplayName, deployPipe, getImageBuilder(enableBuildKit, deployPipe));
      return null;
    }, result);
  }

  /**
   * With BuildKit on, images are built through the Docker CLI builder tied to this project,
   * configuration and server; with it off, null is returned and the agent is given no image
   * builder.
   */
  @Nullable
  private DockerImageBuilder getImageBuilder(boolean enableBuildKit,
                                             DockerTerminalPipe.WithTty deployPipe) {
    if (enableBuildKit) {
      return new DockerCliImageBuilder(myTask.getProject(), deployPipe, myTask.getConfiguration(), getContext().getServerConfiguration());
    }
    else {
      return null;
    }
  }

  @Override
  public void undeploy(@NotNull DeploymentRuntime.UndeploymentTaskCallback callback) {
    // Without a container id there is nothing to delete, so the callback gets a localized error
    // and no agent call is made.
    if (getContainerId() == null) {
      callback.errorOccurred(DockerBundle.message("DockerDeploymentRuntime.images.undeploy.is.not.supported"));
      return;
    }

    Computable<Void> deleteContainerTask = () -> {
      getAgentApplication().deleteContainer();
      return null;
    };
    // Deletion runs as an agent promise; success calls succeeded, and any failure passes its
    // exception message to errorOccurred.
    makeAgentPromise(deleteContainerTask)
      .thenRun(() -> callback.succeeded())
      .exceptionally(e -> {
        callback.errorOccurred(e.getMessage());
        return null;
      });
  }

  @Override
  public void deleteContainer() {
    Deployment deployment = getDeploymentModel();
    // With no deployment model or no container, the parent's plain container deletion is used;
    // otherwise removal goes through the connection's undeploy, which ends in undeploy() above.
    if (deployment == null || getContainerId() == null) {
      super.deleteContainer();
    }
    else {
      deployment.getConnection().undeploy(deployment, this);
    }
  }

  @Override
  public JavaDebugConnectionData getDebugConnectionData() throws ServerRuntimeException {

    // The debug port must be set in the configuration, and the host is the host part of the
    // server's API URL; a malformed URL is rethrown as ServerRuntimeException.
    Integer port = myTask.getConfiguration().getDebugPort();
    if (port == null) throw new ServerRuntimeException("Debug port not specified");

    URL apiUrl;
    try {
      apiUrl = new URL(getServerConfiguration().getApiUrl());
    }
    catch (MalformedURLException e) {
      throw new ServerRuntimeException(e);
    }

    return new JavaDebugConnectionData(apiUrl.getHost(), port);
  }

  /**
   * Left empty so the name stays the source's presentable name passed to the parent constructor.
   */
  @Override
  protected void setupDeploymentPresentableName() {
  }

  @Override
  protected @Nullable DockerApplicationRuntime.DockerRuntimeNavigatable computeRuntimeNavigatable(@NotNull Project project) {
    // The parent's navigatable wins; only when it is null does navigation fall back to the
    // configured source file, found in the local file system, or null if it cannot be resolved.
    DockerApplicationRuntime.DockerRuntimeNavigatable navigatable = super.computeRuntimeNavigatable(project);
    if (navigatable != null) {
      return navigatable;
    }
    VirtualFile sourceFile = Optional.ofNullable(DockerDeploymentConfigurationUtilsKt.getSourceFile(project, getConfiguration()))
      .map(LocalFileSystem.getInstance()::findFileByIoFile)
      .orElse(null);
    return sourceFile == null ? null : new DockerRuntimeVirtualFileNavigatable(project, sourceFile);
  }
}
