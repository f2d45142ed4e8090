/*
 * Remembers, per project, the target directory used for a local upload root so a later deployment
 * to the same SSH target can place that root at the same path. getTargetPath and setTargetPath
 * apply the same gates in the same order (experiment flag, no explicit parent directory, rsync
 * enabled, credentials found) and build the same key, so a set followed by a get with equal inputs
 * returns the stored directory. The state is one in-memory HashMap per service instance.
 */
package com.jetbrains.plugins.remotesdk.target.ssh.target;

import com.intellij.execution.target.TargetEnvironment;
import com.intellij.openapi.application.Experiments;
import com.intellij.openapi.project.Project;
import com.intellij.remote.RemoteCredentials;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SshTempTargetPathsServiceImpl implements SshTempTargetPathsService {
  private static final String RSYNC_PATH_REUSE_FEATURE_ID = "reuse.target.paths.for.rsync";

  /**
   * Returned by getInstance when there is no project: get always yields null and set stores
   * nothing.
   */
  static final SshTempTargetPathsService EMPTY = new SshTempTargetPathsService() {
    @Override
    public String getTargetPath(TargetEnvironment.TargetPath.@NotNull Temporary targetPath,
                                TargetEnvironment.@NotNull UploadRoot uploadRoot,
                                @NotNull SshTargetEnvironmentConfiguration targetEnvironmentConfiguration) {
      return null;
    }

    @Override
    public void setTargetPath(TargetEnvironment.TargetPath.@NotNull Temporary targetPath,
                              TargetEnvironment.@NotNull UploadRoot uploadVolume,
                              @NotNull SshTargetEnvironmentConfiguration targetEnvironmentConfiguration,
                              @NotNull String directory) {
    }
  };

  /**
   * Maps a createKey string to the directory last passed to setTargetPath; a later set for the
   * same key overwrites the earlier value.
   */
  private final Map<String, String> myUploadVolumes;
  private final Project myProject;

  public SshTempTargetPathsServiceImpl(@NotNull Project project) {
    myUploadVolumes = new HashMap<>();
    myProject = project;
  }

  @Override
  @Nullable
  public String getTargetPath(@NotNull TargetEnvironment.TargetPath.Temporary targetPath,
                              @NotNull TargetEnvironment.UploadRoot uploadRoot,
                              @NotNull SshTargetEnvironmentConfiguration targetEnvironmentConfiguration) {
    // With the experiment off, get reports nothing stored, whatever set was called with earlier.
    if (!Experiments.getInstance().isFeatureEnabled(RSYNC_PATH_REUSE_FEATURE_ID)) {
      return null;
    }

    // A path with a caller-chosen parent directory is never looked up or stored; only fully temporary
    // paths are remembered.
    String parentDirectory = targetPath.getParentDirectory();
    if (parentDirectory != null) return null;

    if (!targetEnvironmentConfiguration.getUseRsync()) return null;

    RemoteCredentials credentials = targetEnvironmentConfiguration.findRemoteCredentials(myProject);
    // Without credentials no user, host or port exists to build a key, so nothing is looked up.
    if (credentials == null) return null;
    return myUploadVolumes.get(createKey(uploadRoot, targetEnvironmentConfiguration, credentials));
  }

  @Override
  public void setTargetPath(@NotNull TargetEnvironment.TargetPath.Temporary targetPath,
                            @NotNull TargetEnvironment.UploadRoot uploadRoot,
                            @NotNull SshTargetEnvironmentConfiguration targetEnvironmentConfiguration,
                            @NotNull String directory) {
    if (!Experiments.getInstance().isFeatureEnabled(RSYNC_PATH_REUSE_FEATURE_ID)) {
      return;
    }

    // Mirrors getTargetPath: paths with an explicit parent are not recorded, since get never looks
    // them up.
    String parentDirectory = targetPath.getParentDirectory();
    if (parentDirectory != null) return;

    if (!targetEnvironmentConfiguration.getUseRsync()) return;

    RemoteCredentials credentials = targetEnvironmentConfiguration.findRemoteCredentials(myProject);
    if (credentials == null) return;
    myUploadVolumes.put(createKey(uploadRoot, targetEnvironmentConfiguration, credentials), directory);
  }

  @NotNull
  private static String createKey(TargetEnvironment.@NotNull UploadRoot uploadRoot,
                                  @NotNull SshTargetEnvironmentConfiguration targetEnvironmentConfiguration, RemoteCredentials credentials) {
    // For user "u", host "h", port 22, project root "/srv/p" and local root "/home/a/src" the key
    // is "u@h:22//srv/p\n/home/a/src". Configurations that differ only in fields outside this key
    // share one entry.
    return credentials.getUserName() + "@" +
           credentials.getHost() + ":" +
           credentials.getPort() + "/" +
           targetEnvironmentConfiguration.getProjectRootOnTarget() + "\n" +
           uploadRoot.getLocalRootPath();
  }
}
