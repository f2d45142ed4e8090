// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.remote;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.KillableColoredProcessHandler;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.project.Project;
import com.intellij.remote.ColoredRemoteProcessHandler;
import com.intellij.remote.RemoteProcess;
import com.intellij.util.PathMappingSettings.PathMapping;
import com.jetbrains.php.remote.interpreter.PhpRemoteSdkAdditionalData;

import java.nio.charset.Charset;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Runs PHP and its helpers through one kind of remote interpreter. */
public abstract class PhpRemoteProcessRunner {
  /** Runs the command to its end and returns what it printed. */
  public abstract @NotNull ProcessOutput getProcessOutput(@NotNull Project project,
                                                          @NotNull PhpRemoteSdkAdditionalData sdkData,
                                                          @NotNull GeneralCommandLine commandLine,
                                                          @NotNull String title,
                                                          @Nullable JComponent component) throws ExecutionException, InterruptedException;

  /** Starts the command with the helpers in place; the mappings make more local folders reachable. */
  public abstract @NotNull Process getRemoteProcess(@NotNull Project project,
                                                    @NotNull PhpRemoteSdkAdditionalData sdkData,
                                                    @NotNull GeneralCommandLine commandLine,
                                                    PathMapping @NotNull ... additionalMappings) throws ExecutionException;

  public abstract boolean canRunBackgroundProcess(@NotNull Project project, @NotNull PhpRemoteSdkAdditionalData sdkData);

  public abstract @NotNull Process getRemoteBackgroundProcess(@NotNull Project project,
                                                              @NotNull PhpRemoteSdkAdditionalData sdkData,
                                                              @NotNull GeneralCommandLine commandLine,
                                                              PathMapping @NotNull ... additionalMappings) throws ExecutionException;

  public abstract @NotNull Process startRemoteProcessWithoutHelpers(@NotNull Project project,
                                                                    @NotNull PhpRemoteSdkAdditionalData data,
                                                                    @NotNull GeneralCommandLine commandLine) throws ExecutionException;

  /** A handler showing the started process's output: a remote handler for a remote process, else a local one. */
  public @NotNull ProcessHandler createRemoteProcessHandler(@NotNull Process process,
                                                            @NotNull String commandTitle,
                                                            @NotNull Charset charset,
                                                            @NotNull PhpRemoteSdkAdditionalData remoteData,
                                                            boolean verbose) {
    if (process instanceof RemoteProcess) {
      return new ColoredRemoteProcessHandler<>((RemoteProcess)process, commandTitle, charset);
    }
    return new KillableColoredProcessHandler(process, commandTitle, charset);
  }
}
