package com.jetbrains.plugins.remotesdk.target.ssh.target;

import com.intellij.execution.target.TargetEnvironment;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This service is supposed to keep some temporary target paths for the target volumes
 * deployed locally. For example, let us have some locally-deployed volume root1 with targetPath1.
 * After we disconnect and reconnect and redeploy in newly created target, we would ideally
 * want this deployment volume to remain at the same targetPath1. For this, we have to keep some
 * state, which is correctly provided by the {@link SshTempTargetPathsServiceImpl}.
 */
public interface SshTempTargetPathsService {
  /**
   * Obtain the instance of the {@link SshTempTargetPathsService}
   * for the given project. If the project is null, returns the EMPTY instance,
   * which always returns null.
   */
  @NotNull
  static SshTempTargetPathsService getInstance(@Nullable Project project) {
    // A null project cannot look up a service, so callers get the shared no-op instance instead of
    // a null check; nothing stored through it is ever kept.
    return project == null ? SshTempTargetPathsServiceImpl.EMPTY : project.getService(SshTempTargetPathsService.class);
  }

  /**
   * Get stored target path for the {@code targetPath} for the target volume, represented by
   * the {@code uploadRoot}, and with the given configuration.
   * Note that the configuration and the project should contain enough information
   * to distinguish two similarly looking targets.
   */
  @Nullable
  String getTargetPath(@NotNull TargetEnvironment.TargetPath.Temporary targetPath,
                       @NotNull TargetEnvironment.UploadRoot uploadRoot,
                       @NotNull SshTargetEnvironmentConfiguration targetEnvironmentConfiguration);

  /**
   * Set stored target path for the {@code targetPath} for the target volume, represented by
   * the {@code uploadRoot}, and with the given configuration.
   * Note that the configuration and the project should contain enough information
   * to distinguish two similarly looking targets.
   */
  void setTargetPath(@NotNull TargetEnvironment.TargetPath.Temporary targetPath,
                     @NotNull TargetEnvironment.UploadRoot uploadVolume,
                     @NotNull SshTargetEnvironmentConfiguration targetEnvironmentConfiguration,
                     @NotNull String directory);
}
