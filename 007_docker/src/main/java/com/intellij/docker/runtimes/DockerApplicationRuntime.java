/*
 * Presents one Docker image or container as a deployment runtime, backed by a
 * DockerAgentApplication that setApplication copies ids, names, repo tags and status from. Agent
 * calls go through makeAgentPromise, which hops from the task executor onto the agent executor and
 * completes a CompletableFuture. StatusChangingTask wraps the start, stop and delete operations:
 * it shows an intermediate status at once and stores the target status when the agent call
 * finishes. That stored change raises myStatusChangedInternally, which the next setApplication
 * clears. setParent keeps the parent runtime's child bookkeeping in step, and navigation for
 * containers is delegated to a Compose service parent.
 */
package com.intellij.docker.runtimes;

import com.intellij.docker.DockerCloudConfiguration;
import com.intellij.docker.DockerDeploymentStatus;
import com.intellij.docker.agent.DockerAgent;
import com.intellij.docker.agent.DockerAgentApplication;
import com.intellij.docker.agent.DockerAgentLogProvider;
import com.intellij.docker.agent.DockerAgentProgressCallback;
import com.intellij.docker.agent.DockerAgentRepositoryConfig;
import com.intellij.docker.agent.DockerUtil;
import com.intellij.docker.agent.OngoingProcess;
import com.intellij.docker.agent.settings.DockerAgentContainerConfig;
import com.intellij.docker.agent.settings.DockerAgentContainerInspection;
import com.intellij.docker.agent.terminal.pipe.DockerConsolePipe;
import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe;
import com.intellij.docker.i18n.DockerBundle;
import com.intellij.docker.registry.DockerAgentRepositoryConfigImpl;
import com.intellij.docker.registry.DockerRepositoryModel;
import com.intellij.docker.registry.RegistryRuntimeTask;
import com.intellij.ide.util.PsiNavigationSupport;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.MessageType;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.pom.Navigatable;
import com.intellij.remoteServer.configuration.RemoteServer;
import com.intellij.remoteServer.impl.runtime.ServerConnectionImpl;
import com.intellij.remoteServer.impl.runtime.deployment.DeploymentImpl;
import com.intellij.remoteServer.runtime.ConnectionStatus;
import com.intellij.remoteServer.runtime.Deployment;
import com.intellij.remoteServer.runtime.ServerConnection;
import com.intellij.remoteServer.runtime.deployment.DeploymentRuntime;
import com.intellij.remoteServer.runtime.deployment.DeploymentStatus;
import com.intellij.remoteServer.util.ServerRuntimeException;
import com.intellij.util.concurrency.EdtExecutorService;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.execution.ParametersListUtil;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DockerApplicationRuntime extends DockerSuccessfulDeploymentRuntime {
  private static final Logger LOG = Logger.getInstance(DockerApplicationRuntime.class);

  private final DockerRuntimeContext myContext;
  /**
   * Raised by internalChangeStatus when a status task installs a new status, and read-and-cleared
   * by checkAndClearInternalChangeStatus. It therefore tells whether the status was changed
   * locally since the last refresh from agent data.
   */
  private final AtomicBoolean myStatusChangedInternally = new AtomicBoolean();

  /**
   * These fields are volatile because setApplication and internalChangeStatus can run on executor
   * threads, for example from updateContainer or from a status task's whenComplete, while getters
   * are called from other threads.
   */
  private volatile DockerParentRuntime myParent;
  private volatile DockerAgentApplication myAgentApplication;
  private volatile String[] myContainerNames;
  private volatile String myImageId;
  private volatile DockerDeploymentStatus myStatusWithCustomText;
  /**
   * Assigned only for images. A container snapshot leaves this as it was, which is null unless an
   * image snapshot came first.
   */
  private volatile Set<String> myImageRepoTags;
  private volatile String myContainerId;

  public DockerApplicationRuntime(@NotNull DockerRuntimeContext context,
                                  @NotNull String uniqueName,
                                  @Nullable DockerParentRuntime parent) {
    super(uniqueName, context);
    myContext = context;
    // Registers this runtime with the parent through childAdded, so the parent sees it from
    // construction on.
    setParent(parent);
  }


  public DockerAgent getAgent() {
    return getRuntimeContext().getAgent();
  }

  @NotNull
  final DockerRuntimeContext getRuntimeContext() {
    return myContext;
  }

  @NotNull
  protected DockerCloudConfiguration getServerConfiguration() {
    return myContext.getServerConfiguration();
  }

  /**
   * Whether this is a container or an image is decided solely by a non-null container id. Images
   * get a non-null status text ("" when the agent has none) plus a snapshot of their repo tags.
   */
  void setApplication(DockerAgentApplication agentApplication) {
    myAgentApplication = agentApplication;
    myContainerId = agentApplication.getContainerId();
    myContainerNames = agentApplication.getContainerNames();
    myImageId = agentApplication.getImageId();
    @NlsSafe String statusText = agentApplication.getAgentApplicationStatus();
    if (myContainerId != null) {
      myStatusWithCustomText = DockerDeploymentStatus.newContainerStatus(statusText);
    }
    else {
      myStatusWithCustomText = DockerDeploymentStatus.newImageStatus(statusText == null ? "" : statusText);
      myImageRepoTags = ContainerUtil.set(agentApplication.getImageRepoTags());
    }
    // The returned flag is discarded here. The call only resets it, because the status now comes
    // from fresh agent data.
    checkAndClearInternalChangeStatus();
    setupDeploymentPresentableName();
  }

  public String getContainerId() {
    // Null until setApplication has run, whatever myContainerId holds.
    return myAgentApplication != null ? myContainerId : null;
  }

  public String @Nullable [] getContainerNames() {
    return myContainerNames;
  }

  public String getContainerName() {
    // Picks the lexicographically smallest name through a TreeSet, so {"/web", "/app"} gives
    // "/app". Null or empty arrays give null.
    return myContainerNames == null || myContainerNames.length == 0 ? null : new TreeSet<>(Arrays.asList(myContainerNames)).first();
  }

  @Override
  public void setDeploymentModel(@NotNull Deployment deployment) {
    super.setDeploymentModel(deployment);
    // The deployment model and the agent application can arrive in either order. Calling this here
    // and in setApplication sets the name once both exist, because it returns early without an
    // application.
    setupDeploymentPresentableName();
  }

  protected void setupDeploymentPresentableName() {
    if (myAgentApplication == null) {
      return;
    }
    Deployment deployment = getDeploymentModel();
    if (deployment instanceof DeploymentImpl) {
      ((DeploymentImpl)deployment).setPresentableName(getPresentableName());
    }
  }

  @Nullable
  @NlsSafe
  public final String getPresentableName() {
    // Requires setApplication to have run, since myAgentApplication is dereferenced directly.
    return myAgentApplication.getPresentableName();
  }

  public String getImageId() {
    return myImageId;
  }

  @NotNull
  public Set<String> getImageRepoTags() {
    // Returns a fresh copy, so callers may modify it freely. It is an empty set when no tags were
    // recorded.
    return Optional.ofNullable(myImageRepoTags)
      .map(HashSet::new)
      .orElse(new HashSet<>());
  }

  @Override
  @Nullable
  public DeploymentStatus getStatus() {
    // Null until setApplication or a status task has installed a DockerDeploymentStatus.
    return myStatusWithCustomText == null
           ? null
           : myStatusWithCustomText.getStatus();
  }

  /**
   * Returns true if a status task changed the status since the previous call, and resets the flag.
   */
  boolean checkAndClearInternalChangeStatus() {
    return myStatusChangedInternally.getAndSet(false);
  }

  /**
   * With a null argument this only re-applies the current status to the deployment model, which
   * requires one to be set already.
   */
  private void internalChangeStatus(@Nullable DockerDeploymentStatus newStatus) {
    if (newStatus != null) {
      myStatusWithCustomText = newStatus;
      myStatusChangedInternally.set(true);
    }
    myStatusWithCustomText.apply(getDeploymentModel());
  }

  @Override
  @Nullable
  public String getStatusText() {
    return myStatusWithCustomText == null
           ? null
           : myStatusWithCustomText.getCustomText();
  }

  @Override
  @Nullable
  public DockerApplicationRuntime getParent() {
    // The parent exposes its own runtime view through asDockerRuntime. A parent without one yields
    // null.
    return myParent == null ? null : myParent.asDockerRuntime();
  }

  /**
   * Returns a handler to open this image/container in the editor.
   * When there is no sufficient information the method returns {@code null}.
   */
  @Nullable
  public final Navigatable computeNavigatable(@NotNull Project project) {
    final DockerRuntimeNavigatable navigatable = computeRuntimeNavigatable(project);
    return navigatable == null ? null : navigatable.getNavigatable();
  }

  /**
   * Returns the virtual file to open this image/container in the editor.
   * When there is no sufficient information the method returns {@code null}.
   */
  @Nullable
  public final VirtualFile computeVirtualFile(@NotNull Project project) {
    final DockerRuntimeNavigatable navigatable = computeRuntimeNavigatable(project);
    return navigatable == null ? null : navigatable.getVirtualFile();
  }

  /**
   * Creates and returns a handler to open this image/container in the editor.
   * When there is no sufficient information the method must return {@code null}.
   */
  @Nullable
  protected DockerRuntimeNavigatable computeRuntimeNavigatable(@NotNull Project project) {
    // Only a container whose parent is a ComposeServiceRuntime gets a navigatable, and it is the
    // parent's. Images and standalone containers return null.
    if (getContainerId() != null) {
      DockerApplicationRuntime parent = getParent();
      if (parent instanceof ComposeServiceRuntime) {
        return parent.computeRuntimeNavigatable(project);
      }
    }
    return null;
  }

  public void setParent(@Nullable DockerParentRuntime parent) {
    // Detaches from the old parent before attaching to the new one, so no parent keeps this
    // runtime after a move. Passing null only detaches.
    if (myParent != null) {
      myParent.childRemoved(this);
    }
    myParent = parent;
    if (myParent != null) {
      myParent.childAdded(this);
    }
  }

  @Override
  public void startContainer() {
    // STARTING is shown at once and STARTED is applied when the agent call ends, on success and on
    // failure alike. Failures are reported through reportError.
    new StatusChangingTask() {
      @Override
      protected void doAgentTask() {
        myAgentApplication.startContainer();
      }
    }.run(DockerDeploymentStatus.STARTING, DockerDeploymentStatus.STARTED);
  }

  @Override
  public void stopContainer() {
    new StatusChangingTask() {
      @Override
      protected void doAgentTask() {
        myAgentApplication.stopContainer();
      }
    }.run(DockerDeploymentStatus.STOPPING, DockerDeploymentStatus.STOPPED);
  }

  @Override
  public void deleteContainer() {
    // Name and connection are read before the task starts, so the EDT callback uses the values as
    // of this call.
    Deployment deployment = getDeploymentModel();
    String deploymentName = deployment == null ? null : deployment.getName();
    ServerConnection<?> connection = deployment == null ? null : deployment.getConnection();

    StatusChangingTask deleteTask = new StatusChangingTask() {
      @Override
      protected void doAgentTask() {
        myAgentApplication.deleteContainer();
      }
    };
    // The future from run has already been recovered by exceptionally, so this log cleanup on the
    // EDT runs even when deletion failed. Logs are disposed only while the connection is still
    // CONNECTED.
    deleteTask.run(DockerDeploymentStatus.DELETING, DockerDeploymentStatus.DELETED).thenRunAsync(() -> {
      if (connection instanceof ServerConnectionImpl && connection.getStatus() == ConnectionStatus.CONNECTED) {
        ((ServerConnectionImpl<?>)connection).disposeAllLogs(deploymentName);
      }
    }, EdtExecutorService.getInstance());
  }

  @Override
  public CompletableFuture<DockerConsolePipe> showLog() {
    // Unlike the JSON queries, this calls the agent application directly without going through the
    // executors.
    return myAgentApplication.showLog();
  }

  @Override
  public @NotNull CompletableFuture<String> inspectJson() {
    return makeAgentPromise(myAgentApplication::computeInspectJson);
  }

  @Override
  public @NotNull CompletableFuture<String> processesJson() {
    return makeAgentPromise(myAgentApplication::computeProcessesJson);
  }

  /**
   * Runs the computable on the agent executor from the task executor thread. A
   * ServerRuntimeException or any runtime exception completes the future exceptionally.
   */
  protected final <T> CompletableFuture<T> makeAgentPromise(@NotNull Computable<? extends T> agentComputable) {
    // The agent computable runs synchronously on the agent executor, called from a task executor
    // thread. A ServerRuntimeException is also logged as an error, while other runtime exceptions
    // only fail the future.
    CompletableFuture<T> result = new CompletableFuture<>();
    getTaskExecutor().submit(() -> {
      try {
        T agentResult = getAgentTaskExecutor().execute(agentComputable);
        result.complete(agentResult);
      }
      catch (ServerRuntimeException e) {
        LOG.error(e);
        result.completeExceptionally(e);
      }
      catch (RuntimeException e) {
        result.completeExceptionally(e);
      }
    });
    return result;
  }

  private abstract class StatusChangingAgentComputable<T> {
    public CompletableFuture<T> run(DockerDeploymentStatus intermediateStatus, DockerDeploymentStatus targetStatus) {
      // The intermediate status goes straight to the deployment model without touching
      // myStatusWithCustomText or the internal-change flag.
      intermediateStatus.apply(getDeploymentModel());
      CompletableFuture<T> result = makeAgentPromise(this::computeOnAgent);
      // whenComplete keeps the original outcome, failure included, while the target status is
      // stored on either path. For example, a failed stop still ends as STOPPED.
      return result.whenComplete((agentResult, failure) -> {
        internalChangeStatus(targetStatus);
      });
    }

    protected abstract T computeOnAgent();
  }

  private abstract class StatusChangingTask extends StatusChangingAgentComputable<Void> {
    @Override
    public CompletableFuture<Void> run(DockerDeploymentStatus intermediateStatus, DockerDeploymentStatus targetStatus) {
      CompletableFuture<Void> mayFail = super.run(intermediateStatus, targetStatus);
      // Failures are reported and turned into a normal null completion, so callers chaining on
      // this future never see an exception.
      return mayFail.exceptionally(DockerApplicationRuntime.this::reportError);
    }

    @Override
    protected Void computeOnAgent() {
      doAgentTask();
      return null;
    }

    protected abstract void doAgentTask();
  }


  @Override
  public @NotNull Void reportError(@NotNull Throwable e) {
    LOG.debug(e);
    // Returns null so it can serve directly as an exceptionally handler.
    getCloudNotifier().showMessage(e.getMessage(), MessageType.ERROR);
    return null;
  }

  public CompletableFuture<DockerAgentContainerInspection> promiseInspect() {
    return makeAgentPromise(() -> myAgentApplication.inspect());
  }

  @Override
  public @NotNull CompletableFuture<DockerTerminalPipe> attach() {
    return myAgentApplication.attach(true);
  }

  @Override
  public @NotNull CompletableFuture<DockerTerminalPipe> exec(@NotNull String command) {
    // The command line is split with ParametersListUtil, which honours quotes: sh -c "ls -l"
    // becomes ["sh", "-c", "ls -l"].
    return myAgentApplication.exec(ParametersListUtil.parseToArray(command), true);
  }

  @Override
  public @NotNull CompletableFuture<byte[]> captureExecOutput(String @NotNull [] command, boolean includeErr) {
    return myAgentApplication.captureExecOutput(command, includeErr);
  }

  @Override
  public void deleteImage() {
    new StatusChangingTask() {
      @Override
      protected void doAgentTask() {
        myAgentApplication.deleteImage();
      }
    }.run(DockerDeploymentStatus.DELETING, DockerDeploymentStatus.DELETED);
  }

  @Override
  public @NotNull CompletableFuture<String> createContainer() {
    // On failure the error is shown and the future completes with null instead of a container id.
    return makeAgentPromise(() -> myAgentApplication.createContainer()).exceptionally(e -> {
      reportError(e);
      return null;
    });
  }

  @Override
  public boolean isUndeploySupported() {
    // Undeploy is not offered, and undeploy below throws if it is called anyway.
    return false;
  }

  @Override
  public void undeploy(@NotNull DeploymentRuntime.UndeploymentTaskCallback callback) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void pushImage(@NotNull Project project, DockerRepositoryModel repositoryModel) {
    DockerAgentRepositoryConfig repositoryConfig = new DockerAgentRepositoryConfigImpl(repositoryModel);
    // The qualified tag only appears in the progress and success messages.
    @NlsSafe String qualifiedReference = repositoryConfig.getQualifiedTag();
    new RegistryRuntimeTask() {
      @Override
      protected OngoingProcess doPerform(DockerAgentProgressCallback threadSafeProgressCallback) {
        // The callback passed in is safe to use from the push thread.
        return myAgentApplication.pushImage(repositoryConfig, threadSafeProgressCallback);
      }
    }.performAsyncWithNotification(project,
                                   getTaskExecutor(),
                                   getAgentTaskExecutor(),
                                   DockerBundle.message("DockerApplicationRuntime.progress.message.pushing", qualifiedReference),
                                   DockerBundle.message("DockerApplicationRuntime.progress.message.pushed.successfully", qualifiedReference));
  }

  @Override
  public @NotNull CompletableFuture<DockerAgentApplication.ContainerUpdateResult> updateContainer(@NotNull DockerAgentContainerConfig settings) {
    return makeAgentPromise(() -> {
      // The result is handled on the agent thread before the future completes, so callers already
      // see this runtime switched to the new container.
      DockerAgentApplication.ContainerUpdateResult updateResult = myAgentApplication.updateContainer(settings);
      handleContainerUpdateResult(updateResult);
      return updateResult;
    });
  }

  /**
   * Reacts only when the removed container is this runtime's own. If this holds "a1" and the
   * update removes "a1" and creates "b2", this runtime switches to the new application with id
   * "b2". If the removed id is another container, or the new id equals the old one, nothing
   * changes.
   */
  protected final void handleContainerUpdateResult(@Nullable DockerAgentApplication.ContainerUpdateResult updateResult) {
    if (updateResult == null) {
      return;
    }
    String oldId = updateResult.getRemovedContainerId();
    String newId = updateResult.getCreatedContainerId();
    if (!StringUtil.equals(oldId, getContainerId())) {
      return;
    }
    DockerAgentApplication newAgentApp = updateResult.getCreatedAgentApplication();
    if (newAgentApp != null && oldId != null && newId != null && !newId.equals(oldId)) {
      // current application instance belongs to the deleted container, so it should be updated
      setApplication(newAgentApp);
    }
  }


  @Override
  public String toString() {
    // The application name is shortened with DockerUtil.shortedId. Images then print their repo
    // tags after [IMG] and containers their names after [CNT].
    String hash = Optional.ofNullable(getApplicationName()).map(DockerUtil::shortedId).orElse(null);
    return "@" + Integer.toHexString(hashCode()) + " id: " + hash +
           ", " + (myContainerId == null ? "[IMG]: " + getImageRepoTags() : "[CNT]: " + Arrays.toString(getContainerNames()));
  }

  public DockerAgentApplication getAgentApplication() {
    return myAgentApplication;
  }

  @Nullable
  public RemoteServer<?> getServer() {
    Deployment deployment = getDeploymentModel();
    if (deployment == null) {
      return null;
    }
    // Null when no deployment model is attached yet.
    return deployment.getConnection().getServer();
  }

  protected static DockerAgentLogProvider wrapIdeaLogger(Logger logger, boolean withTracing) {
    // Maps the agent's info, trace, warn and error output onto the matching IDE logger levels.
    // withTracing is passed through unchanged.
    return new DockerAgentLogProvider(logger::info, logger::trace, logger::warn, logger::error, withTracing);
  }

  /**
   * Pairs a navigation target with the file behind it, when there is one. computeNavigatable and
   * computeVirtualFile each read one half.
   */
  protected interface DockerRuntimeNavigatable {
    @NotNull
    Navigatable getNavigatable();

    @Nullable
    VirtualFile getVirtualFile();
  }

  protected static class DockerRuntimeVirtualFileNavigatable implements DockerRuntimeNavigatable {
    private final Project myProject;
    private final VirtualFile myVirtualFile;

    DockerRuntimeVirtualFileNavigatable(@NotNull Project project,
                                        @NotNull VirtualFile virtualFile) {
      myProject = project;
      myVirtualFile = virtualFile;
    }

    @Override
    public @NotNull Navigatable getNavigatable() {
      // Opens the stored file in the given project at offset 0.
      return PsiNavigationSupport.getInstance().createNavigatable(myProject, myVirtualFile, 0);
    }

    @Override
    public @NotNull VirtualFile getVirtualFile() {
      return myVirtualFile;
    }
  }
}
