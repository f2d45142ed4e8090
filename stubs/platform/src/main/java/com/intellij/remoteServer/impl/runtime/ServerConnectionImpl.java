// Stand-in of the host's API, written from this project's callers.
package com.intellij.remoteServer.impl.runtime;

import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.remoteServer.ServerType;
import com.intellij.remoteServer.configuration.RemoteServer;
import com.intellij.remoteServer.configuration.deployment.DeploymentConfiguration;
import com.intellij.remoteServer.impl.runtime.deployment.DeploymentImpl;
import com.intellij.remoteServer.runtime.ConnectionStatus;
import com.intellij.remoteServer.runtime.Deployment;
import com.intellij.remoteServer.runtime.ServerConnection;
import com.intellij.remoteServer.runtime.ServerConnector;
import com.intellij.remoteServer.runtime.ServerTaskExecutor;
import com.intellij.remoteServer.runtime.deployment.DeploymentRuntime;
import com.intellij.remoteServer.runtime.deployment.DeploymentStatus;
import com.intellij.remoteServer.runtime.deployment.DeploymentTask;
import com.intellij.remoteServer.runtime.deployment.ServerRuntimeInstance;
import com.intellij.remoteServer.util.ServerRuntimeException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A connection to a server: it connects through the connector of the server's type, deploys and lists deployments
 * through the server's runtime instance, undeploys through a deployment's runtime, and keeps the names whose logs were
 * disposed. The server's tasks run one after another on a thread of the connection.
 */
public class ServerConnectionImpl<D extends DeploymentConfiguration> implements ServerConnection<D> {
  private final RemoteServer<?> myServer;
  /**
   * Status changes reach no listeners here; the platform announces them.
   */
  private volatile ConnectionStatus myStatus = ConnectionStatus.DISCONNECTED;
  private final List<String> myDisposedLogs = new ArrayList<>();
  private final Map<String, DeploymentImpl> myDeployments = new LinkedHashMap<>();
  private Set<String> myListed = Set.of();
  private final ExecutorService myTasks = Executors.newSingleThreadExecutor(task -> {
    Thread thread = new Thread(task, "server tasks");
    thread.setDaemon(true);
    return thread;
  });
  private final ServerTaskExecutor myTaskExecutor = myTasks::execute;
  private CompletableFuture<ServerRuntimeInstance<D>> myRuntimeInstance;

  public ServerConnectionImpl(RemoteServer<?> server) {
    myServer = server;
  }

  @Override
  public RemoteServer<?> getServer() {
    return myServer;
  }

  @Override
  public ConnectionStatus getStatus() {
    return myStatus;
  }

  public void setStatus(ConnectionStatus status) {
    myStatus = status;
  }

  @Override
  public CompletableFuture<Void> connect() {
    return runtimeInstance().thenCompose(instance -> computeDeployments());
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private synchronized CompletableFuture<ServerRuntimeInstance<D>> runtimeInstance() {
    if (myRuntimeInstance == null || myRuntimeInstance.isCompletedExceptionally()) {
      CompletableFuture<ServerRuntimeInstance<D>> result = new CompletableFuture<>();
      myRuntimeInstance = result;
      myStatus = ConnectionStatus.CONNECTING;
      ServerConnector<D> connector = (ServerConnector<D>)((ServerType)myServer.getType()).createConnector(myServer.getConfiguration(), myTaskExecutor);
      myTaskExecutor.submit(() -> connector.connect(new ServerConnector.ConnectionCallback<>() {
        @Override
        public void connected(ServerRuntimeInstance<D> serverRuntimeInstance) {
          myStatus = ConnectionStatus.CONNECTED;
          result.complete(serverRuntimeInstance);
        }

        @Override
        public void errorOccurred(String errorMessage) {
          myStatus = ConnectionStatus.DISCONNECTED;
          result.completeExceptionally(new ServerRuntimeException(errorMessage));
        }
      }));
    }
    return myRuntimeInstance;
  }

  @Override
  @SuppressWarnings("unchecked")
  public CompletableFuture<Deployment> deploy(DeploymentTask<?> task) {
    RunnerAndConfigurationSettings settings = task.getExecutionEnvironment() == null ? null : task.getExecutionEnvironment().getRunnerAndConfigurationSettings();
    String name = settings != null ? settings.getName() : task.getSource().getPresentableName();
    CompletableFuture<Deployment> result = new CompletableFuture<>();
    runtimeInstance().thenAccept(instance -> instance.deploy((DeploymentTask<D>)task, new ServerRuntimeInstance.DeploymentOperationCallback() {
      @Override
      public void started(DeploymentRuntime deploymentRuntime) {
        putDeployment(name, DeploymentStatus.DEPLOYING, null, deploymentRuntime);
      }

      @Override
      public Deployment succeeded(DeploymentRuntime deploymentRuntime) {
        Deployment deployment = putDeployment(name, DeploymentStatus.DEPLOYED, null, deploymentRuntime);
        result.complete(deployment);
        return deployment;
      }

      @Override
      public void errorOccurred(String errorMessage) {
        errorOccurred(errorMessage, null);
      }

      @Override
      public void errorOccurred(String errorMessage, DeploymentRuntime failedDeployment) {
        putDeployment(name, DeploymentStatus.NOT_DEPLOYED, errorMessage, failedDeployment);
        result.completeExceptionally(new ServerRuntimeException(errorMessage));
      }
    })).exceptionally(e -> {
      result.completeExceptionally(e);
      return null;
    });
    return result;
  }

  @Override
  public CompletableFuture<Void> computeDeployments() {
    CompletableFuture<Void> result = new CompletableFuture<>();
    runtimeInstance().thenAccept(instance -> {
      Set<String> listed = new HashSet<>();
      instance.computeDeployments(new ServerRuntimeInstance.ComputeDeploymentsCallback() {
        @Override
        public Deployment addDeployment(String deploymentName, DeploymentRuntime deploymentRuntime, DeploymentStatus deploymentStatus,
                                        String deploymentStatusText) {
          listed.add(deploymentName);
          return putDeployment(deploymentName, deploymentStatus, deploymentStatusText, deploymentRuntime);
        }

        @Override
        public void succeeded() {
          // what the server listed before and lists no more is gone
          synchronized (myDeployments) {
            myListed.stream().filter(name -> !listed.contains(name)).forEach(myDeployments::remove);
            myListed = listed;
          }
          result.complete(null);
        }

        @Override
        public void errorOccurred(String errorMessage) {
          result.completeExceptionally(new ServerRuntimeException(errorMessage));
        }
      });
    }).exceptionally(e -> {
      result.completeExceptionally(e);
      return null;
    });
    return result;
  }

  private DeploymentImpl putDeployment(String name, DeploymentStatus status, String statusText, DeploymentRuntime runtime) {
    synchronized (myDeployments) {
      DeploymentImpl deployment = myDeployments.get(name);
      if (deployment == null) {
        deployment = new DeploymentImpl(name, this, status, statusText, runtime);
        myDeployments.put(name, deployment);
      }
      else {
        deployment.setStatus(status, statusText);
        if (runtime != null) deployment.setRuntime(runtime);
      }
      return deployment;
    }
  }

  @Override
  public Collection<Deployment> getDeployments() {
    synchronized (myDeployments) {
      return new ArrayList<>(myDeployments.values());
    }
  }

  @Override
  public synchronized void disconnect() {
    if (myRuntimeInstance != null && myRuntimeInstance.isDone() && !myRuntimeInstance.isCompletedExceptionally()) {
      myRuntimeInstance.join().disconnect();
    }
    myRuntimeInstance = null;
    myStatus = ConnectionStatus.DISCONNECTED;
    synchronized (myDeployments) {
      myDeployments.clear();
    }
  }

  @Override
  public void undeploy(Deployment deployment, DeploymentRuntime runtime) {
    deployment.setStatus(DeploymentStatus.UNDEPLOYING, null);
    runtime.undeploy(new DeploymentRuntime.UndeploymentTaskCallback() {
      @Override
      public void succeeded() {
        deployment.setStatus(DeploymentStatus.NOT_DEPLOYED, null);
      }

      @Override
      public void errorOccurred(String errorMessage) {
        deployment.setStatus(DeploymentStatus.DEPLOYED, errorMessage);
      }
    });
  }

  /**
   * Only records the name here; the platform disposes the deployment's log consoles.
   */
  public synchronized void disposeAllLogs(String deploymentName) {
    myDisposedLogs.add(deploymentName);
  }

  public synchronized List<String> getDisposedLogs() {
    return new ArrayList<>(myDisposedLogs);
  }
}
