package com.intellij.docker.remote;

import com.intellij.docker.agent.DockerAgentApplication;
import com.intellij.docker.agent.settings.DockerEnvVar;
import com.intellij.docker.remoteRunRuntime.RemoteDockerRuntime;
import com.intellij.docker.runtimes.ComposeDeploymentRuntime;
import com.intellij.openapi.project.Project;
import com.intellij.remoteServer.util.ServerRuntimeException;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds the containers of a compose service by the labels compose puts on them.
 */
public final class DockerComposeContainerUtil {
  public static final String PROJECT_LABEL = "com.docker.compose.project";
  public static final String SERVICE_LABEL = "com.docker.compose.service";
  public static final String CONTAINER_NUMBER_LABEL = "com.docker.compose.container-number";

  private DockerComposeContainerUtil() {
  }

  /**
   * The variables the compose command runs with.
   */
  public static @NotNull Map<String, String> getEnvs(@NotNull DockerComposeCredentialsHolder credentials) {
    // Insertion order is kept; a later variable with the same name replaces an earlier one.
    Map<String, String> result = new LinkedHashMap<>();
    for (DockerEnvVar envVar : credentials.getEnvs()) {
      result.put(envVar.getName(), envVar.getValue());
    }
    return result;
  }

  /**
   * The compose project: COMPOSE_PROJECT_NAME when set, else the folder of the first compose file, as
   * compose names it.
   */
  public static @NotNull String getComposeProjectName(@NotNull DockerComposeCredentialsHolder credentials) {
    String name = getEnvs(credentials).get("COMPOSE_PROJECT_NAME");
    // A set but empty COMPOSE_PROJECT_NAME is returned as is.
    if (name != null) return name;
    // Needs at least one compose file; an empty list throws IndexOutOfBoundsException. The
    // absolute form makes sure a relative path has a parent folder.
    File firstFile = new File(credentials.getComposeFilePaths().get(0)).getAbsoluteFile();
    return ComposeDeploymentRuntime.computeErasedProjectName(firstFile.getParentFile().getName());
  }

  /**
   * The first container of the service in the compose project; with runningOnly, a running one.
   * Null when there is none.
   */
  public static @Nullable DockerAgentApplication findContainerByServiceName(@Nullable Project project,
                                                                            @NotNull RemoteDockerRuntime runtime,
                                                                            @NotNull DockerComposeCredentialsHolder credentials,
                                                                            boolean runningOnly) throws ServerRuntimeException {
    String composeProject = getComposeProjectName(credentials);
    DockerAgentApplication[] applications = runtime.executeAgentTask(() -> runtime.getAgent().getApplications());
    for (DockerAgentApplication application : applications) {
      Map<String, String> labels = application.getContainerLabels();
      // Containers with no id or no labels cannot belong to a service, so they are skipped.
      if (application.getContainerId() == null || labels == null) continue;
      // A null service name matches only containers that have no service label.
      if (!composeProject.equals(labels.get(PROJECT_LABEL)) || !Objects.equals(credentials.getComposeServiceName(), labels.get(SERVICE_LABEL))) continue;
      String status = application.getAgentApplicationStatus();
      // Without runningOnly the first match in the agent's order is returned, whatever its status.
      // With runningOnly, a container with no status is skipped.
      if (!runningOnly || status != null && com.intellij.docker.agent.DockerUtil.isStartedStatus(status)) return application;
    }
    return null;
  }

  /**
   * The replica number compose gave the container, or the default when the labels have none.
   */
  public static int getContainerIndex(@Nullable Map<String, String> labels, int defaultIndex) {
    String number = labels == null ? null : labels.get(CONTAINER_NUMBER_LABEL);
    try {
      // "  2 " gives 2. A missing or non-numeric label such as "x" gives the default.
      return number == null ? defaultIndex : Integer.parseInt(number.trim());
    }
    catch (NumberFormatException e) {
      return defaultIndex;
    }
  }
}
