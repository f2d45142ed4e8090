/*
 * Models one compose service under a ComposeApplicationRuntime and groups the containers
 * registered as its children. A container joins through addContainer, which makes this service its
 * parent, while the childAdded and childRemoved callbacks keep the container map up to date.
 * Start, stop and scale build docker compose commands from the parent's compose file paths and a
 * runtime helper obtained from the parent, then hand them to the parent's executeCli. Navigation
 * looks up the service definition in the parent's compose files.
 */
package com.intellij.docker.runtimes;

import com.intellij.docker.DockerCloudType;
import com.intellij.docker.compose.ComposeNavigatableHelper;
import com.intellij.docker.compose.cli.DockerComposeCliUtil;
import com.intellij.docker.compose.cli.DockerComposeStartCliBuilder;
import com.intellij.docker.compose.cli.DockerComposeStopCliBuilder;
import com.intellij.docker.compose.cli.DockerComposeUpCliBuilder;
import com.intellij.docker.remoteRunRuntime.RemoteDockerRuntime;
import com.intellij.ide.util.PsiNavigationSupport;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.pom.Navigatable;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.remoteServer.runtime.deployment.DeploymentStatus;
import com.intellij.remoteServer.util.CloudNotifier;
import com.intellij.remoteServer.util.ServerRuntimeException;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ComposeServiceRuntime extends DockerApplicationRuntime implements DockerParentRuntime {

  private final DeploymentStatus myStatus;
  private final String myServiceName;
  /**
   * Keyed by application name, so iteration and getContainers follow name order, and a second
   * child with the same name replaces the first.
   */
  private final Map<String, DockerApplicationRuntime> myContainers = new TreeMap<>();

  public ComposeServiceRuntime(@NotNull ComposeApplicationRuntime parentRuntime, @NotNull @Nls String serviceName) {
    // The unique name joins application and service, e.g. application "web" and service "db" give
    // "web:db".
    this(parentRuntime, serviceName, parentRuntime.getApplicationName() + ":" + serviceName);
  }

  /**
   * Any DockerParentRuntime is accepted here, but getParent casts to ComposeApplicationRuntime, so
   * the commands and navigation below only work with that parent type.
   */
  protected ComposeServiceRuntime(@NotNull DockerParentRuntime parentRuntime,
                                  @NotNull @Nls String serviceName,
                                  @NotNull String uniqueName) {
    super(parentRuntime.asDockerRuntime().getRuntimeContext(), uniqueName, parentRuntime);
    myServiceName = serviceName;
    // The status is fixed at construction from the Docker cloud icon and the service name;
    // container state is reported separately by getContainerStatus.
    myStatus = new DeploymentStatus(DockerCloudType.getInstance().getIcon(), serviceName, false);
  }

  @Override
  public @NotNull DockerApplicationRuntime asDockerRuntime() {
    return this;
  }

  @Override
  public @Nullable DeploymentStatus getStatus() {
    return myStatus;
  }

  @Override
  public void childAdded(@NotNull DockerApplicationRuntime child) {
    myContainers.put(child.getApplicationName(), child);
  }

  @Override
  public void childRemoved(@NotNull DockerApplicationRuntime child) {
    myContainers.remove(child.getApplicationName());
  }

  void addContainer(@NotNull DockerApplicationRuntime container) {
    // The map is not touched here; it is filled only when the childAdded callback reaches this
    // runtime.
    container.setParent(this);
  }

  @Nullable
  public DockerRuntimesManagerService.ComposeServiceStatus getContainerStatus() {
    // Returns null when there are no containers or none reports a status; otherwise DEPLOYED if
    // any container is deployed, else STOPPED, e.g. one deployed and one stopped container give
    // DEPLOYED.
    if (myContainers.isEmpty()) {
      return null;
    }
    final List<DeploymentStatus> collect = myContainers
      .values().stream()
      .map(DockerApplicationRuntime::getStatus)
      .filter(Objects::nonNull)
      .collect(Collectors.toList());
    if (collect.isEmpty()) {
      return null;
    }

    return collect.stream().anyMatch(DeploymentStatus.DEPLOYED::equals)
           ? DockerRuntimesManagerService.ComposeServiceStatus.DEPLOYED
           : DockerRuntimesManagerService.ComposeServiceStatus.STOPPED;
  }


  public final @NotNull String getServiceName() {
    return myServiceName;
  }

  @Override
  public @NotNull ComposeApplicationRuntime getParent() {
    // The cast throws ClassCastException if the parent is some other kind of runtime.
    ComposeApplicationRuntime parent = (ComposeApplicationRuntime)super.getParent();
    assert parent != null;
    return parent;
  }

  /**
   * Every command below goes through this, so without a helper from the parent no CLI builder is
   * created and the caller gets a ServerRuntimeException.
   */
  private @NotNull RemoteDockerRuntime requireRuntimeHelper() throws ServerRuntimeException {
    final ComposeApplicationRuntime parent = getParent();
    final RemoteDockerRuntime runtime = parent.getRuntimeHelper();
    if (runtime == null) {
      throw new ServerRuntimeException("Can't find configuration for compose project `" + parent.getComposeProjectName() + "`");
    }
    return runtime;
  }

  public void scaleService(int number) throws ServerRuntimeException {
    // Negative counts are clamped, e.g. -3 becomes 0, which scales the service down to no
    // containers.
    number = Math.max(number, 0);

    ComposeApplicationRuntime app = getParent();
    // Runs a detached up limited to this service, with its replica count set to the clamped
    // number.
    final DockerComposeUpCliBuilder dockerComposeUpCliBuilder = DockerComposeCliUtil.buildUpCommand(requireRuntimeHelper())
      .withFiles(app.getComposeFilePaths())
      .withDetached(true) // run containers in the background
      .withServices(myServiceName)
      .withServiceScaled(myServiceName, number);

    // The returned future is not awaited, so this method returns before the compose command
    // finishes.
    app.executeCli(dockerComposeUpCliBuilder);
  }

  public void startService() throws ServerRuntimeException {
    ComposeApplicationRuntime app = getParent();
    final DockerComposeStartCliBuilder dockerComposeStopCliBuilder =
      DockerComposeCliUtil.buildStartCommand(requireRuntimeHelper())
      .withFiles(app.getComposeFilePaths())
      .withServices(myServiceName);

    app.executeCli(dockerComposeStopCliBuilder);
  }

  public void stopService() throws ServerRuntimeException {
    ComposeApplicationRuntime app = getParent();
    final DockerComposeStopCliBuilder dockerComposeStopCliBuilder =
      DockerComposeCliUtil.buildStopCommand(requireRuntimeHelper())
      .withFiles(app.getComposeFilePaths())
      .withServices(myServiceName);

    app.executeCli(dockerComposeStopCliBuilder);
  }

  @Override
  protected @Nullable DockerRuntimeNavigatable computeRuntimeNavigatable(@NotNull Project project) {
    final ComposeNavigatableHelper helper = ComposeNavigatableHelper.getInstance();
    // Without a navigation helper, navigation falls back to the compose project as a whole.
    if (helper == null) return getParent().computeRuntimeNavigatable(project);


    // The reduce keeps the last match, so when several compose files define the service, the later
    // file in the list wins.
    PsiElement composeService = getParent().getComposeFiles().stream()
      .map(file -> helper.findComposeService(project, file, getServiceName()))
      .filter(Objects::nonNull)
      .reduce((prev, next) -> next)
      .orElse(null);

    // Returns null when no compose file defines this service.
    return composeService == null ? null : new DockerRuntimeNavigatable() {

      @Override
      public @NotNull Navigatable getNavigatable() {
        return toNavigatable(composeService);
      }

      @Override
      public @Nullable VirtualFile getVirtualFile() {
        return PsiUtilCore.getVirtualFile(composeService);
      }
    };
  }

  private static Navigatable toNavigatable(@NotNull PsiElement psi) {
    if (psi instanceof Navigatable) {
      return (Navigatable)psi;
    }

    // For PSI that is not navigatable itself, it opens the containing file at the element's text
    // offset; this yields null when the file has no virtual file.
    return Optional.of(psi.getContainingFile())
      .map(PsiFile::getVirtualFile)
      .map(vFile -> PsiNavigationSupport.getInstance().createNavigatable(psi.getProject(), vFile, psi.getTextOffset()))
      .orElse(null);
  }

  @Override
  public CloudNotifier getCloudNotifier() {
    // Shares the compose project's notifier, so service messages go through the same channel as
    // the project's.
    return ComposeApplicationRuntime.COMPOSE_NOTIFIER;
  }

  @Override
  public String toString() {
    return "@" + Integer.toHexString(hashCode()) + " id: " + getApplicationName() + ", [SRV]";
  }

  public DockerApplicationRuntime[] getContainers() {
    // Returns a new array in name order; changing it does not alter the container map.
    return myContainers.values().toArray(new DockerApplicationRuntime[0]);
  }
}
