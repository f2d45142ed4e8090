package com.jetbrains.php.remote.docker;

import com.intellij.docker.DockerCloudConfiguration;
import com.intellij.docker.agent.DockerAgentApplication;
import com.intellij.docker.agent.DockerAgentDeploymentConfig;
import com.intellij.docker.agent.settings.DockerVolumeBinding;
import com.intellij.docker.agent.settings.DockerVolumeBindingImpl;
import com.intellij.docker.remoteRunRuntime.RemoteDockerApplicationRuntime;
import com.intellij.docker.remoteRunRuntime.RemoteDockerRuntime;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.remoteServer.util.ServerRuntimeException;
import com.intellij.util.PathUtil;
import com.jetbrains.php.remote.PhpRemoteTransfer;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;

/**
 * Keeps the PHP helpers on each Docker connection in a helpers container. Its volume holds the
 * helpers at {@link #HELPERS_PATH}; the containers of compose runs mount it, so the helpers are
 * copied once per connection, not once per run.
 */
public final class PhpDockerHelpersManager {
  /**
   * Where the helpers are in the helpers container, and so in the containers that share its volume.
   */
  public static final String HELPERS_PATH = "/opt/.php_helpers";
  /**
   * The helpers container only holds the volume, so any small image does.
   */
  public static final String HELPERS_IMAGE = "busybox:latest";
  public static final String HELPERS_CONTAINER = "php_helpers";

  /**
   * Maps each connection to its helpers container name. Entries are only added here, after the
   * container was found or made, so each connection looks it up at most once per success.
   */
  private static final Map<DockerCloudConfiguration, String> ourContainers = new ConcurrentHashMap<>();

  private PhpDockerHelpersManager() {
  }

  /**
   * The name of the helpers container of the connection; it is made, and the helpers copied into
   * it, when the connection has none yet.
   */
  public static @NotNull String getHelpersContainerSharedVolume(@NotNull RemoteDockerRuntime runtime) throws IOException, ServerRuntimeException {
    String known = ourContainers.get(runtime.getConfiguration());
    if (known != null) return known;
    // A container found on the connection is reused as it is, and no helpers are copied into it.
    if (findContainer(runtime) == null) {
      RemoteDockerApplicationRuntime container = RemoteDockerApplicationRuntime.createWithPullImage(runtime, new DockerAgentDeploymentConfig.Adapter() {
        @Override
        public String @NotNull [] getImageTags() {
          return new String[]{HELPERS_IMAGE};
        }

        @Override
        public String getContainerName() {
          return HELPERS_CONTAINER;
        }

        @Override
        public DockerVolumeBinding[] getVolumeBindings() {
          // Other containers mount this volume to see the helpers at HELPERS_PATH.
          return new DockerVolumeBinding[]{new DockerVolumeBindingImpl(HELPERS_PATH, null, false)};
        }
      });
      // The helpers are staged in a directory named after the last segment of HELPERS_PATH and
      // copied into its parent. With "/opt/.php_helpers", ".php_helpers" is copied into "/opt",
      // which gives "/opt/.php_helpers".
      File tempDirectory = FileUtil.createTempDirectory("php-helpers-docker", "", false);
      try {
        File helpersDir = new File(tempDirectory, PathUtil.getFileName(HELPERS_PATH));
        FileUtil.copyDir(PhpRemoteTransfer.getHelpersRoot(), helpersDir);
        container.executeAgentTask(() -> {
          container.getAgentApplication().copyArchiveToContainer(PathUtil.getParentPath(HELPERS_PATH), helpersDir.getPath());
          return null;
        });
      }
      finally {
        // The temporary copy is removed whether or not the copy into the container succeeded.
        FileUtil.delete(tempDirectory);
      }
    }
    // This runs only after the copy, so a failed copy leaves no cache entry.
    ourContainers.put(runtime.getConfiguration(), HELPERS_CONTAINER);
    return HELPERS_CONTAINER;
  }

  private static DockerAgentApplication findContainer(@NotNull RemoteDockerRuntime runtime) throws ServerRuntimeException {
    for (DockerAgentApplication application : runtime.executeAgentTask(() -> runtime.getAgent().getApplications())) {
      String[] names = application.getContainerNames();
      if (names == null) continue;
      for (String name : names) {
        // Docker reports names with a leading "/", e.g. "/php_helpers", so that slash is dropped
        // before comparing.
        if (HELPERS_CONTAINER.equals(name.startsWith("/") ? name.substring(1) : name)) return application;
      }
    }
    return null;
  }
}
