package com.jetbrains.plugins.remotesdk.target.ssh.target;

import com.intellij.openapi.project.Project;
import com.intellij.remote.RemoteCredentials;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** An SSH run target: the machine to log in to, the project's root there, and whether uploads go by rsync. */
public class SshTargetEnvironmentConfiguration {
  private final @Nullable RemoteCredentials myCredentials;
  private final boolean myUseRsync;
  private final @NotNull String myProjectRootOnTarget;

  /**
   * credentials may be null, which describes a target with no SSH login set up.
   */
  public SshTargetEnvironmentConfiguration(@Nullable RemoteCredentials credentials, boolean useRsync, @NotNull String projectRootOnTarget) {
    myCredentials = credentials;
    myUseRsync = useRsync;
    myProjectRootOnTarget = projectRootOnTarget;
  }

  public boolean getUseRsync() {
    return myUseRsync;
  }

  /** The login of the SSH configuration this target uses, or null when none is set up. */
  public @Nullable RemoteCredentials findRemoteCredentials(@Nullable Project project) {
    // The project is ignored. The credentials are the ones fixed at construction.
    return myCredentials;
  }

  public @NotNull String getProjectRootOnTarget() {
    return myProjectRootOnTarget;
  }
}
