package com.intellij.docker.runtimes;

import com.intellij.docker.agent.DockerAgent;
import com.intellij.docker.agent.DockerAgentApplication;
import com.intellij.docker.agent.DockerAgentDeployment;
import com.intellij.docker.agent.DockerAgentDeploymentConfig;
import com.intellij.docker.agent.DockerAgentPathMapper;
import com.intellij.docker.agent.DockerAgentProgressCallback;
import com.intellij.docker.agent.DockerAgentRepositoryConfig;
import com.intellij.docker.agent.DockerAgentSourceType;
import com.intellij.docker.agent.OngoingProcess;
import com.intellij.docker.agent.progress.DockerImageBuilder;
import com.intellij.docker.agent.progress.DockerImageBuilderResult;
import com.intellij.docker.agent.settings.DockerAgentContainerConfig;
import com.intellij.docker.agent.settings.DockerAgentContainerInspection;
import com.intellij.docker.agent.settings.DockerLabel;
import com.intellij.docker.agent.settings.DockerSystemInfo;
import com.intellij.docker.agent.terminal.pipe.DockerConsolePipe;
import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe;
import devtools.docker.DockerEngine;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Consumer;

/**
 * Test glue: the agent interfaces answered by the in-memory engine stand-in (stubs/platform).
 * Members no test reaches fail.
 */
final class EngineAgent implements DockerAgent {
  final DockerEngine engine = new DockerEngine();

  @Override
  public DockerAgentDeployment createDeployment(DockerAgentDeploymentConfig config, DockerAgentPathMapper pathMapper) {
    return new Deployment(config);
  }

  @Override
  public CompletableFuture<BlockingQueue<byte[]>> asyncPullImage(DockerAgentRepositoryConfig repositoryConfig) {
    DockerEngine.Image image = engine.pull(repositoryConfig.getQualifiedTag());
    BlockingQueue<byte[]> progress = new LinkedBlockingQueue<>();
    progress.add(("{\"status\":\"Digest: sha256:" + image.id + "\"}").getBytes(StandardCharsets.UTF_8));
    return CompletableFuture.completedFuture(progress);
  }

  /** Every image and container, as the agent lists them. */
  DockerAgentApplication[] applications() {
    List<DockerAgentApplication> result = new ArrayList<>();
    for (DockerEngine.Image image : engine.getImages()) result.add(new App(null, image.id));
    for (DockerEngine.Container container : engine.getContainers()) result.add(new App(container.id, container.imageId));
    return result.toArray(new DockerAgentApplication[0]);
  }

  class App implements DockerAgentApplication {
    String myContainerId;
    String myImageId;

    App(String containerId, String imageId) {
      myContainerId = containerId;
      myImageId = imageId;
    }

    DockerEngine.Container container() {
      return engine.findContainer(myContainerId);
    }

    @Override public String getUniqueName() { return myContainerId != null ? myContainerId : myImageId; }
    @Override public String getContainerId() { return myContainerId; }
    @Override public String[] getContainerNames() { return myContainerId == null ? null : new String[]{container().name}; }
    @Override public String getImageId() { return myImageId; }
    @Override public String[] getImageRepoTags() { return engine.findImage(myImageId).repoTags.toArray(new String[0]); }
    @Override public String getAgentApplicationStatus() { return myContainerId == null ? null : container().getStatusText(); }
    @Override public String getPresentableName() { return myContainerId == null ? String.join(", ", getImageRepoTags()) : container().name; }
    @Override public Map<String, String> getContainerLabels() { return myContainerId == null ? null : container().labels; }
    @Override public void startContainer() { engine.start(myContainerId); }
    @Override public void stopContainer() { engine.stop(myContainerId); }
    @Override public void stopContainerImmediate(Consumer<String> messages) { engine.stop(myContainerId); }
    @Override public void deleteContainer() { engine.remove(myContainerId); }
    @Override public void deleteContainerWithVolumes() { engine.remove(myContainerId); }
    @Override public void deleteImage() { engine.removeImage(myImageId); }
    @Override public String createContainer() { return engine.create(myImageId, null, null, null).id; }

    @Override
    public int waitForExit() {
      try {
        return container().waitForExit();
      }
      catch (InterruptedException e) {
        throw new IllegalStateException(e);
      }
    }

    @Override
    public CompletableFuture<DockerTerminalPipe> attach(boolean withStdin) {
      DockerEngine.Container container = container();
      DockerTerminalPipe pipe = new DockerTerminalPipe();
      container.addOutputListener((error, chunk) -> {
        if (error) pipe.printError(chunk);
        else pipe.print(chunk);
      });
      Thread closer = new Thread(() -> {
        try {
          while (!"exited".equals(container.getState())) Thread.sleep(10);
        }
        catch (InterruptedException ignored) {
        }
        pipe.close();
      });
      closer.setDaemon(true);
      closer.start();
      return CompletableFuture.completedFuture(pipe);
    }

    @Override public String computeInspectJson() { throw new UnsupportedOperationException(); }
    @Override public String computeProcessesJson() { throw new UnsupportedOperationException(); }
    @Override public DockerAgentContainerInspection inspect() { throw new UnsupportedOperationException(); }
    @Override public DockerSystemInfo getSystemInfo() { throw new UnsupportedOperationException(); }
    @Override public CompletableFuture<DockerConsolePipe> showLog() { throw new UnsupportedOperationException(); }
    @Override public CompletableFuture<DockerTerminalPipe> exec(String[] command, boolean withStdin) { throw new UnsupportedOperationException(); }
    @Override public InputStream copyArchiveFromContainer(String path) { throw new UnsupportedOperationException(); }
    @Override public CompletableFuture<byte[]> captureExecOutput(String[] command, boolean includeErr) { throw new UnsupportedOperationException(); }
    @Override public OngoingProcess pushImage(DockerAgentRepositoryConfig config, DockerAgentProgressCallback callback) { throw new UnsupportedOperationException(); }
    @Override public ContainerUpdateResult updateContainer(DockerAgentContainerConfig config) { throw new UnsupportedOperationException(); }
  }

  /** Builds or pulls the image, then, unless only the image is wanted, creates and starts the container. */
  final class Deployment extends App implements DockerAgentDeployment {
    private final DockerAgentDeploymentConfig myConfig;

    Deployment(DockerAgentDeploymentConfig config) {
      super(null, null);
      myConfig = config;
    }

    @Override
    public void deploy(String name, DockerTerminalPipe pipe, DockerImageBuilder imageBuilder) {
      List<String> tags = Arrays.asList(myConfig.getImageTags());
      DockerEngine.Image image;
      if (DockerAgentSourceType.valueOf(myConfig.sourceType()) == DockerAgentSourceType.FILE) {
        if (imageBuilder != null) {
          DockerImageBuilderResult built = imageBuilder.build().join();
          tags = built.getTag() == null ? tags : List.of(built.getTag());
        }
        else if (pipe != null) {
          pipe.printlnSystem("Building " + myConfig.getFile());
        }
        image = engine.build(tags);
      }
      else {
        image = engine.findImage(tags.get(0));
        if (image == null) image = engine.pull(tags.get(0));
      }
      myImageId = image.id;
      if (myConfig.isBuildImageOnly()) return;
      Map<String, String> labels = new LinkedHashMap<>();
      if (myConfig.getLabels() != null) for (DockerLabel label : myConfig.getLabels()) labels.put(label.getKey(), label.getValue());
      List<String> command = myConfig.getCommand() == null ? null : Arrays.asList(myConfig.getCommand());
      myContainerId = engine.create(image.id, myConfig.getContainerName(), labels, command).id;
      // a deployment for a run configuration (with a build log) starts its container; a one-shot one is started by its caller
      if (pipe != null) engine.start(myContainerId);
    }

    @Override
    public void stopDeploy() {
    }
  }
}
