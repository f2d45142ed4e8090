/*
 * Keeps the tree of Docker runtimes for one server connection. It holds two group roots
 * (containers and images), compose deployments keyed by project name, and leaf runtimes keyed by
 * each agent application's unique name. refreshStructure reconciles the leaves against a fresh
 * array of agent applications, hangs each leaf under a compose service or a group, and publishes
 * the added, deleted and status-changed runtimes on the application message bus. The constructor
 * calls refreshContextIfNeeded, so the group fields are set before any other method reads them.
 */
package com.intellij.docker.runtimes;

import com.intellij.docker.DockerDeploymentConfiguration;
import com.intellij.docker.agent.DockerAgentApplication;
import com.intellij.docker.deploymentSource.DockerFileDeploymentSourceType;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.remoteServer.runtime.deployment.DeploymentRuntime;
import com.intellij.remoteServer.runtime.deployment.DeploymentStatus;
import com.intellij.remoteServer.runtime.deployment.DeploymentTask;
import com.intellij.remoteServer.util.CloudApplicationRuntime;
import com.intellij.remoteServer.util.ServerRuntimeException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DockerRuntimesCache {
  private static final Logger LOG = Logger.getInstance(DockerRuntimesCache.class);

  private final DockerRuntimesManagerService.DockerRuntimesManager myManager;
  private DockerRuntimeContext myRuntimeContext;
  private DockerGroupRuntime myContainersGroup;
  private DockerGroupRuntime myImagesGroup;

  /**
   * Keyed by compose project name; an entry is removed only through composeApplicationUndeployed.
   */
  private final Map<String, ComposeDeploymentRuntime> myComposeDeployments = new ConcurrentHashMap<>();
  /**
   * Compose projects found in container labels with no matching deployment here; entries are
   * created lazily and nothing in this class removes them.
   */
  private final Map<String, ComposeExternalRuntime> myExternalComposeApps = new ConcurrentHashMap<>();

  /**
   * Key is the agent application's unique name; only refreshStructure adds or removes entries, so
   * runtimes from createRuntimeForExternalUse are not stored here.
   */
  private final Map<String, DockerApplicationRuntime> myApplicationId2Runtime = new HashMap<>();

  DockerRuntimesCache(@NotNull DockerRuntimesManagerService.DockerRuntimesManager manager, @NotNull DockerRuntimeContext context) {
    myManager = manager;
    refreshContextIfNeeded(context);
  }

  public void refreshContextIfNeeded(@NotNull DockerRuntimeContext context) {
    // On the first call myRuntimeContext is null, so the groups get built. An equal context keeps
    // the existing groups and their children. A new context replaces both groups, and leaves move
    // to the new ones only when refreshStructure remaps them.
    if (!context.equals(myRuntimeContext)) {
      myRuntimeContext = context;
      myContainersGroup = new DockerGroupRuntime.ContainersGroup(myRuntimeContext);
      myImagesGroup = new DockerGroupRuntime.ImagesGroup(myRuntimeContext);
    }
  }

  @NotNull
  public DockerDeploymentRuntime createDeploymentRuntime(@NotNull DeploymentTask<DockerDeploymentConfiguration> task) throws ServerRuntimeException {
    // Only a Dockerfile source configured as build-only yields an image without a container, so it
    // goes under the images group; every other task goes under containers.
    boolean imageNotContainer = task.getSource().getType() instanceof DockerFileDeploymentSourceType
                                && task.getConfiguration().isBuildOnly();
    DockerGroupRuntime parentGroup = imageNotContainer ? myImagesGroup : myContainersGroup;
    return new DockerDeploymentRuntime(myRuntimeContext, task, parentGroup);
  }

  @NotNull
  public ComposeDeploymentRuntime createComposeRuntime(@NotNull DeploymentTask<DockerDeploymentConfiguration> task) throws ServerRuntimeException {
    // The runtime is built before the lookup because the project name comes from it. If two tasks
    // share project "web", the first is stored, and for the second the new runtime is dropped and
    // its task is appended to the first.
    ComposeDeploymentRuntime newRuntime = new ComposeDeploymentRuntime(this, task);
    String projectName = newRuntime.getComposeProjectName();
    ComposeDeploymentRuntime existingRuntime = myComposeDeployments.get(projectName);
    if (existingRuntime != null) {
      existingRuntime.appendDeploymentTask(task);
      return existingRuntime;
    }
    else {
      myComposeDeployments.put(projectName, newRuntime);
      return newRuntime;
    }
  }

  /**
   * The result is not entered into the leaf map, so a later refreshStructure with the same unique
   * name creates its own runtime.
   */
  public DockerApplicationRuntime createRuntimeForExternalUse(@NotNull DockerAgentApplication agentApp) {
    String id = agentApp.getUniqueName();
    DockerApplicationRuntime result = newApplicationRuntime(id);
    result.setApplication(agentApp);
    return result;
  }

  @NotNull
  public List<CloudApplicationRuntime> refreshStructure(DockerAgentApplication @NotNull [] agentApps) {
    DeltaImpl delta = new DeltaImpl();

    // Starts as every known id; each id seen in agentApps is removed, so the ids left after the
    // loop are gone from the server.
    Set<String> deletedIds = new HashSet<>(myApplicationId2Runtime.keySet());
    List<DockerApplicationRuntime> newLeafs = new ArrayList<>(agentApps.length);
    for (DockerAgentApplication nextAgentApp : agentApps) {
      String nextId = nextAgentApp.getUniqueName();

      deletedIds.remove(nextId);
      DockerApplicationRuntime nextRuntime = myApplicationId2Runtime.get(nextId);
      DeploymentStatus nextStatusBefore;
      if (nextRuntime == null) {
        nextRuntime = newApplicationRuntime(nextId);
        myApplicationId2Runtime.put(nextId, nextRuntime);
        delta.markAdded(nextRuntime);
        // A fresh runtime is reported as added. It is also reported as changed only if its
        // internal flag was already set, since there is no earlier status to compare.
        nextStatusBefore = null;
      }
      else {
        nextStatusBefore = nextRuntime.getStatus();
      }

      // Called on every pass before mapping, so the internal flag is cleared each refresh even
      // when it is false.
      boolean changedStatus = nextRuntime.checkAndClearInternalChangeStatus();
      mapAgentApplication(nextRuntime, nextAgentApp);
      // Statuses are compared only when the flag was not set. A null status after mapping counts
      // as unchanged; RUNNING before and NOT_DEPLOYED after counts as changed.
      if (nextStatusBefore != null && !changedStatus) {
        DeploymentStatus statusAfter = nextRuntime.getStatus();
        changedStatus = statusAfter != null && !nextStatusBefore.equals(statusAfter);
      }
      if (changedStatus) {
        delta.markChanged(nextRuntime);
      }
      newLeafs.add(nextRuntime);
    }

    // Insertion order puts both groups first, then ancestors in the order they are found, so the
    // result lists parents before leaves.
    LinkedHashSet<DockerApplicationRuntime> parents = new LinkedHashSet<>();
    parents.add(myContainersGroup);
    parents.add(myImagesGroup);
    for (DockerApplicationRuntime nextLeaf : newLeafs) {
      DeploymentRuntime parent = nextLeaf.getParent();
      while (parent instanceof DockerApplicationRuntime) {
        // When an ancestor is already in the set, its chain above was added earlier, so the walk
        // stops. It also stops at any parent that is not a DockerApplicationRuntime.
        boolean unknownParent = parents.add((DockerApplicationRuntime)parent);
        if (!unknownParent) {
          break;
        }
        parent = parent.getParent();
      }
    }

    List<CloudApplicationRuntime> result = new ArrayList<>(newLeafs.size() + parents.size());
    result.addAll(parents);
    result.addAll(newLeafs);

    // Deleted runtimes are detached after the result is built, so they are never part of it.
    for (String next : deletedIds) {
      DockerApplicationRuntime nextRuntime = myApplicationId2Runtime.remove(next);
      assert nextRuntime != null : "for removed id: " + next;
      nextRuntime.setParent(null);
      delta.markDeleted(nextRuntime);
    }

    // Listeners hear nothing when no runtime was added, deleted or changed.
    if (!delta.isEmpty()) {
      fireRuntimesRefreshed(delta);
    }
    return result;
  }

  @NotNull
  DockerRuntimeContext getRuntimeContext() {
    return myRuntimeContext;
  }

  /**
   * No container id means an image, which goes under the images group. A container with both
   * compose labels goes under its compose service. Any other container goes under the containers
   * group.
   */
  private void mapAgentApplication(@NotNull DockerApplicationRuntime runtime, @NotNull DockerAgentApplication agentApp) {
    runtime.setApplication(agentApp);

    String containerId = agentApp.getContainerId();
    if (containerId == null) {
      runtime.setParent(myImagesGroup);
    }
    else {
      ComposeServiceRuntime composeService = findComposeService(agentApp);
      if (composeService != null) {
        composeService.addContainer(runtime);
      }
      else {
        runtime.setParent(myContainersGroup);
      }
    }
  }

  /**
   * After removal, containers labelled with this project fall back to an external compose runtime
   * on the next refresh.
   */
  void composeApplicationUndeployed(@NotNull ComposeDeploymentRuntime undeployed) {
    myComposeDeployments.remove(undeployed.getComposeProjectName());
  }

  @Nullable
  private ComposeServiceRuntime findComposeService(@NotNull DockerAgentApplication agentApp) {
    Map<String, String> containerLabels = agentApp.getContainerLabels();
    if (containerLabels == null) return null;

    String composeService = containerLabels.get("com.docker.compose.service");
    String composeProject = containerLabels.get("com.docker.compose.project");
    // Both labels are required; a container with only one of them is treated as a plain container.
    if (composeProject == null || composeService == null) return null;

    // A compose deployment made here wins over an external runtime; the external one is created
    // the first time its project is seen.
    ComposeApplicationRuntime composeRuntime = findComposeApplicationRuntime(composeProject);
    if (composeRuntime == null) {
      composeRuntime = myExternalComposeApps.computeIfAbsent(composeProject, this::newComposeExternalApplicationRuntime);
    }
    return composeRuntime.findOrCreateService(composeService);
  }

  @Nullable
  ComposeApplicationRuntime findComposeApplicationRuntime(@NotNull String composeProject) {
    // Looks in the deployments map first and then the external map; returns null if neither holds
    // the project.
    return Optional.<ComposeApplicationRuntime>ofNullable(myComposeDeployments.get(composeProject)).orElseGet(() -> myExternalComposeApps.get(composeProject));
  }

  @NotNull
  private DockerApplicationRuntime newApplicationRuntime(String uniqueName) {
    return new DockerApplicationRuntime(myRuntimeContext, uniqueName, null);
  }

  @NotNull
  private ComposeExternalRuntime newComposeExternalApplicationRuntime(String composeProject) {
    return new ComposeExternalRuntime(myRuntimeContext, composeProject);
  }

  private void fireRuntimesRefreshed(@NotNull DeltaImpl delta) {
    if (LOG.isDebugEnabled()) LOG.debug("refreshed: " + this + ": " + delta.toLogString());
    // A sync publisher calls the listeners on the current thread before this returns.
    syncPublisher().runtimesRefreshed(myManager, delta);
  }

  private static DockerRuntimesManagerService.DockerRuntimesListener syncPublisher() {
    return ApplicationManager.getApplication().getMessageBus()
                             .syncPublisher(DockerRuntimesManagerService.DOCKER_RUNTIMES_MANAGER_TOPIC);
  }

  @Override
  public String toString() {
    return "DockerRuntimeCache@" + Integer.toHexString(System.identityHashCode(this));
  }

  /**
   * Collects the events of one refreshStructure call; the getters return read-only views of the
   * live lists.
   */
  private static class DeltaImpl implements DockerRuntimesManagerService.DockerRuntimesListener.Delta {
    private final List<DockerApplicationRuntime> myNew = new LinkedList<>();
    private final List<DockerApplicationRuntime> myDeleted = new LinkedList<>();
    private final List<DockerApplicationRuntime> myStatusChanged = new LinkedList<>();

    public boolean isEmpty() {return myDeleted.isEmpty() && myNew.isEmpty() && myStatusChanged.isEmpty();}

    @NotNull
    @Override
    public List<DockerApplicationRuntime> getNewRuntimes() {return Collections.unmodifiableList(myNew);}

    @NotNull
    @Override
    public List<DockerApplicationRuntime> getDeleted() {return Collections.unmodifiableList(myDeleted);}

    @NotNull
    @Override
    public List<DockerApplicationRuntime> getStatusChanged() {return Collections.unmodifiableList(myStatusChanged);}

    void markAdded(@NotNull DockerApplicationRuntime newRuntime) {myNew.add(newRuntime);}

    void markDeleted(@NotNull DockerApplicationRuntime deletedRuntime) {myDeleted.add(deletedRuntime);}

    void markChanged(@NotNull DockerApplicationRuntime startedOrStopped) {myStatusChanged.add(startedOrStopped);}

    /**
     * To use in logs
     */
    String toLogString() {
      return "\n deleted [" + myDeleted.size() + "]: " + myDeleted
             + ", \n added [" + myNew.size() + "]: " + myNew
             + ", \n changed [" + myStatusChanged.size() + "]: " + myStatusChanged;
    }
  }
}
