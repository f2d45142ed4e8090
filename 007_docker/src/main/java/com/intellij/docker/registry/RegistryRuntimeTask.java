package com.intellij.docker.registry;

import com.intellij.docker.DockerCloudType;
import com.intellij.docker.agent.DockerAgentProgressCallback;
import com.intellij.docker.agent.OngoingProcess;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.MessageType;
import com.intellij.remoteServer.runtime.ServerTaskExecutor;
import com.intellij.remoteServer.util.AgentTaskExecutor;
import com.intellij.remoteServer.util.CloudNotifier;
import com.intellij.remoteServer.util.ServerRuntimeException;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

/**
 * A registry operation (push, pull) run on the agent, reported to the user when it ends.
 */
public abstract class RegistryRuntimeTask {
  /**
   * Runs on the agent executor; the callback passed in may be used from other threads.
   */
  protected abstract OngoingProcess doPerform(DockerAgentProgressCallback threadSafeProgressCallback);

  /**
   * Runs the operation on the agent from the task executor; the user is told of its success or its
   * error.
   */
  public void performAsyncWithNotification(@NotNull Project project,
                                           @NotNull ServerTaskExecutor taskExecutor,
                                           @NotNull AgentTaskExecutor agentTaskExecutor,
                                           @Nls @NotNull String progressTitle,
                                           @Nls @NotNull String successMessage) {
    CloudNotifier notifier = new CloudNotifier(DockerCloudType.getInstance().getPresentableName());
    // No methods are overridden, so progress goes to the interface's defaults.
    DockerAgentProgressCallback callback = new DockerAgentProgressCallback() {
    };
    taskExecutor.submit(() -> {
      try {
        // Blocks this task until the agent finishes; the success message is shown only if no
        // exception was thrown.
        agentTaskExecutor.execute(() -> doPerform(callback));
        notifier.showMessage(successMessage, MessageType.INFO);
      }
      catch (ServerRuntimeException e) {
        // Only ServerRuntimeException is reported, as "title: message"; other exceptions leave the
        // task unreported.
        notifier.showMessage(progressTitle + ": " + e.getMessage(), MessageType.ERROR);
      }
    });
  }
}
