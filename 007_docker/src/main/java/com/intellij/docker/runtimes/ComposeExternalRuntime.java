/*
 * Represents a compose project that has no runtime helper and no compose files of its own, so it
 * can be listed but not driven: its project name is simply its application name, and any attempt
 * to run a compose CLI command is refused with an exception.
 */
package com.intellij.docker.runtimes;

import com.intellij.docker.compose.cli.AbstractDockerComposeCmdCliBuilder;
import com.intellij.docker.remoteRunRuntime.RemoteDockerRuntime;
import com.intellij.remoteServer.util.ServerRuntimeException;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ComposeExternalRuntime extends ComposeApplicationRuntime {

  ComposeExternalRuntime(@NotNull DockerRuntimeContext runtimeContext, @NotNull String composeProject) {
    super(runtimeContext, composeProject);
  }

  @NotNull
  @Override
  public String getComposeProjectName() {
    return getApplicationName();
  }

  @Override
  protected @Nullable RemoteDockerRuntime getRuntimeHelper() throws ServerRuntimeException {
    // A null helper is what makes executeCli fail, and ComposeServiceRuntime.requireRuntimeHelper
    // likewise turns it into a ServerRuntimeException that names this project.
    return null;
  }

  @Override
  public @NotNull CompletableFuture<Void> executeCli(@NotNull AbstractDockerComposeCmdCliBuilder<?> cliBuilder) throws ServerRuntimeException {
    requireRuntimeHelper(); // just will throw an exception

    throw new InternalError("Should not happen, previous line have failed already");
  }

  @Override
  protected @NotNull List<File> getComposeFiles() {
    // With no files, service navigation in ComposeServiceRuntime finds no service definition and
    // yields null.
    return Collections.emptyList();
  }

  @Override
  public String toString() {
    return "@" + Integer.toHexString(hashCode()) + " id: " + getApplicationName() + ", [APP][--]";
  }

}
