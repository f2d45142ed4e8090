/*
 * An application service that subscribes to its own topic when it is built, so it can track the
 * active manager, and lazily makes one manager per configuration. Managers publish connection
 * changes and refresh deltas on the topic; this service handles only connection changes.
 */
package com.intellij.docker.runtimes;

import com.intellij.docker.DockerCloudConfiguration;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.util.messages.Topic;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps a runtimes manager for each Docker server configuration, and knows the one of the Docker
 * connection open last; the managers announce their connection and their runtime changes on
 * {@link #DOCKER_RUNTIMES_MANAGER_TOPIC}.
 */
public class DockerRuntimesManagerService {
  public static final Topic<DockerRuntimesListener> DOCKER_RUNTIMES_MANAGER_TOPIC =
    Topic.create("Docker runtimes", DockerRuntimesListener.class);

  /**
   * Written by the bus listener and read by getActiveManager, possibly on other threads, hence
   * volatile.
   */
  private volatile DockerRuntimesManager myActiveManager;
  private final Map<DockerCloudConfiguration, DockerRuntimesManagerImpl> myManagers = new ConcurrentHashMap<>();

  public DockerRuntimesManagerService() {
    ApplicationManager.getApplication().getMessageBus().connect().subscribe(DOCKER_RUNTIMES_MANAGER_TOPIC, new DockerRuntimesListener() {
      @Override
      public void connectionChanged(@NotNull DockerRuntimesManager manager, boolean connected) {
        // A manager that connects becomes active. A disconnect clears the field only if it came
        // from the active manager, so A connecting, then B connecting, then A disconnecting leaves
        // B active.
        if (connected) {
          myActiveManager = manager;
        }
        else if (myActiveManager == manager) {
          myActiveManager = null;
        }
      }
    });
  }

  public static @NotNull DockerRuntimesManagerService getInstance() {
    return ApplicationManager.getApplication().getService(DockerRuntimesManagerService.class);
  }

  public @Nullable DockerRuntimesManager getActiveManager() {
    return myActiveManager;
  }

  public @NotNull DockerRuntimesManagerImpl getOrCreateManager(@NotNull DockerCloudConfiguration configuration) {
    // Keyed by configuration, so later calls with an equal configuration return the same manager.
    return myManagers.computeIfAbsent(configuration, DockerRuntimesManagerImpl::new);
  }

  /**
   * The runtimes of one Docker connection.
   */
  public interface DockerRuntimesManager {
    boolean isConnected();

    @Nullable ComposeServiceStatus findComposeServiceStatus(@NotNull String project, @NotNull String service);
  }

  public enum ComposeServiceStatus {
    DEPLOYED, STOPPED, FAILED
  }

  public interface DockerRuntimesListener {
    /**
     * Both callbacks do nothing by default, so a listener overrides only the events it needs.
     */
    default void runtimesRefreshed(@NotNull DockerRuntimesManager manager, @NotNull Delta delta) {
    }

    default void connectionChanged(@NotNull DockerRuntimesManager manager, boolean connected) {
    }

    /**
     * What a refresh changed: runtimes that came, went, or changed their status.
     */
    interface Delta {
      @NotNull List<DockerApplicationRuntime> getNewRuntimes();

      @NotNull List<DockerApplicationRuntime> getDeleted();

      @NotNull List<DockerApplicationRuntime> getStatusChanged();
    }
  }
}
