// Stand-in of the Docker engine, written from this project's callers.
package devtools.docker;

import com.github.dockerjava.core.DefaultDockerClientConfig;
import com.github.dockerjava.core.DockerClientImpl;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.intellij.docker.agent.DockerAgent;
import com.intellij.docker.agent.DockerAgentApplication;
import com.intellij.docker.agent.DockerAgentContext;
import com.intellij.docker.agent.DockerAgentDeployment;
import com.intellij.docker.agent.DockerAgentDeploymentConfig;
import com.intellij.docker.agent.DockerAgentLogProvider;
import com.intellij.docker.agent.DockerAgentPathMapper;
import com.intellij.docker.agent.DockerAgentProgressCallback;
import com.intellij.docker.agent.DockerAgentRepositoryConfig;
import com.intellij.docker.agent.DockerAgentSourceType;
import com.intellij.docker.agent.OngoingProcess;
import com.intellij.docker.agent.progress.DockerImageBuilder;
import com.intellij.docker.agent.progress.DockerImageBuilderResult;
import com.intellij.docker.agent.settings.DockerAgentContainerConfig;
import com.intellij.docker.agent.settings.DockerAgentContainerInspection;
import com.intellij.docker.agent.settings.DockerEnvVar;
import com.intellij.docker.agent.settings.DockerEnvVarImpl;
import com.intellij.docker.agent.settings.DockerLabel;
import com.intellij.docker.agent.settings.DockerPortBinding;
import com.intellij.docker.agent.settings.DockerPortBindingImpl;
import com.intellij.docker.agent.settings.DockerSystemInfo;
import com.intellij.docker.agent.settings.DockerVolumeBinding;
import com.intellij.docker.agent.settings.DockerVolumeBindingImpl;
import com.intellij.docker.agent.pipe.DockerLogPipe;
import com.intellij.docker.agent.terminal.pipe.DockerConsolePipe;
import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Consumer;
import java.util.logging.Logger;

/**
 * The agent interfaces answered by the in-memory engine: each call is made on {@link #engine}, the Docker daemon that
 * every connection of the application reaches (registered as the application's {@link DockerAgent} service).
 */
public final class EngineAgent implements DockerAgent {
  private static final Gson JSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
  private static final Logger LOG = Logger.getLogger(EngineAgent.class.getName());
  public final DockerEngine engine = new DockerEngine();
  /** The agent's Docker client (docker-java's own) and logger; the client's requests are answered by the engine. */
  private final DockerAgentContext myContext = new DockerAgentContext(
    DockerClientImpl.getInstance(DefaultDockerClientConfig.createDefaultConfigBuilder().build(), new EngineTransport(engine)),
    new DockerAgentLogProvider(LOG::info, LOG::finest, LOG::warning, LOG::severe, false));

  @Override
  public DockerAgentDeployment createDeployment(DockerAgentDeploymentConfig config, DockerAgentPathMapper pathMapper) {
    return new Deployment(config);
  }

  @Override
  public CompletableFuture<BlockingQueue<byte[]>> asyncPullImage(DockerAgentRepositoryConfig repositoryConfig) {
    DockerEngine.Image image = engine.pull(repositoryConfig.getQualifiedTag());
    BlockingQueue<byte[]> progress = new LinkedBlockingQueue<>();
    // Docker's pull answers with a stream of status and layer progress messages, but this stub
    // queues a single digest line built from the image id and hands back a future that is already
    // complete.
    progress.add(("{\"status\":\"Digest: sha256:" + image.id + "\"}").getBytes(StandardCharsets.UTF_8));
    return CompletableFuture.completedFuture(progress);
  }

  /** Every image and container, as the agent lists them. */
  @Override
  public DockerAgentApplication[] getApplications() {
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
    /**
     * Docker's removal with volumes also deletes the container's anonymous volumes, but here it is
     * the same removal as deleteContainer.
     */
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

    /**
     * withStdin is ignored, so no input reaches the container, unlike Docker's attach with stdin;
     * the pipe closes when a polling thread sees the container has exited.
     */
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

    /** Docker's inspect object of the container, or of the image. */
    @Override
    public String computeInspectJson() {
      // Only a few fields of Docker's inspect object are filled in, and for an image just its id
      // and tags; network settings, mounts and the other fields are absent.
      JsonObject json = new JsonObject();
      DockerEngine.Image image = engine.findImage(myImageId);
      if (myContainerId == null) {
        json.addProperty("Id", "sha256:" + image.id);
        json.add("RepoTags", array(image.repoTags));
        return JSON.toJson(json);
      }
      DockerEngine.Container container = container();
      json.addProperty("Id", container.id);
      json.addProperty("Created", container.created.toString());
      json.addProperty("Path", container.command.isEmpty() ? "" : container.command.get(0));
      json.add("Args", array(container.command.isEmpty() ? List.of() : container.command.subList(1, container.command.size())));
      JsonObject state = new JsonObject();
      state.addProperty("Status", container.getState());
      state.addProperty("Running", "running".equals(container.getState()));
      state.addProperty("ExitCode", container.getExitCode());
      ProcessHandle process = container.getProcess();
      state.addProperty("Pid", process == null ? 0 : process.pid());
      json.add("State", state);
      json.addProperty("Image", "sha256:" + container.imageId);
      json.addProperty("Name", "/" + container.name);
      JsonObject config = new JsonObject();
      config.addProperty("Image", image == null || image.repoTags.isEmpty() ? container.imageId : image.repoTags.get(0));
      config.add("Cmd", array(container.command));
      config.add("Env", array(container.env));
      JsonObject labels = new JsonObject();
      container.labels.forEach(labels::addProperty);
      config.add("Labels", labels);
      json.add("Config", config);
      JsonObject hostConfig = new JsonObject();
      hostConfig.add("Binds", array(container.binds));
      JsonObject ports = new JsonObject();
      for (DockerPortBinding binding : portBindings(container.portBindings)) {
        JsonObject host = new JsonObject();
        host.addProperty("HostIp", binding.getHostIp());
        host.addProperty("HostPort", binding.getHostPort());
        String key = binding.getContainerPort() + "/" + binding.getProtocol();
        if (!ports.has(key)) ports.add(key, new JsonArray());
        ports.getAsJsonArray(key).add(host);
      }
      hostConfig.add("PortBindings", ports);
      json.add("HostConfig", hostConfig);
      return JSON.toJson(json);
    }

    /** Docker's "top" object: a row per process of the running container. */
    @Override
    public String computeProcessesJson() {
      JsonObject json = new JsonObject();
      // Docker's default top runs ps -ef in the container, with the columns UID, PID, PPID, C,
      // STIME, TTY, TIME and CMD; this stub lists four columns, read from the engine's process
      // handles.
      json.add("Titles", array(List.of("PID", "USER", "TIME", "CMD")));
      JsonArray rows = new JsonArray();
      for (ProcessHandle process : engine.top(myContainerId)) {
        ProcessHandle.Info info = process.info();
        long seconds = info.totalCpuDuration().orElse(Duration.ZERO).getSeconds();
        rows.add(array(List.of(String.valueOf(process.pid()), info.user().orElse(""),
                               String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60),
                               info.commandLine().orElse(info.command().orElse("")))));
      }
      json.add("Processes", rows);
      return JSON.toJson(json);
    }

    /** The container's id and its current environment, ports and mounts; an image gives its id alone. */
    @Override
    public DockerAgentContainerInspection inspect() {
      if (myContainerId == null) return new Inspection("sha256:" + engine.findImage(myImageId).id, null, null, null);
      DockerEngine.Container container = container();
      return new Inspection(container.id, envVars(container.env), portBindings(container.portBindings), volumeBindings(container.binds));
    }

    @Override
    public DockerSystemInfo getSystemInfo() {
      return engine::getOperatingSystem;
    }

    /** Follows the container's log, as "docker logs -f" does, from the first line; the pipe closes once the container is not running. */
    @Override
    public CompletableFuture<DockerConsolePipe> showLog() {
      return new DockerLogPipe(null, myContext, myContainerId).invoke();
    }

    /** Runs the command in the container; the pipe gets its output, gives it the typed input when asked, and closes when it ends. */
    @Override
    public CompletableFuture<DockerTerminalPipe> exec(String[] command, boolean withStdin) {
      DockerTerminalPipe pipe = new DockerTerminalPipe();
      engine.exec(myContainerId, List.of(command), withStdin ? pipe.getContainerInput() : null, (error, chunk) -> {
        if (error) pipe.printError(chunk);
        else pipe.print(chunk);
      }).whenComplete((code, failure) -> pipe.close());
      return CompletableFuture.completedFuture(pipe);
    }

    @Override
    public InputStream copyArchiveFromContainer(String path) {
      try {
        return engine.getArchive(myContainerId, path);
      }
      catch (IOException e) {
        throw new UncheckedIOException(e);
      }
    }

    @Override
    public void copyArchiveToContainer(String containerPath, String localPath) {
      try {
        engine.copyToContainer(myContainerId, containerPath, Path.of(localPath));
      }
      catch (IOException e) {
        throw new UncheckedIOException(e);
      }
    }

    /** The command's standard output, and its errors too when asked, once it ends. */
    @Override
    public CompletableFuture<byte[]> captureExecOutput(String[] command, boolean includeErr) {
      ByteArrayOutputStream output = new ByteArrayOutputStream();
      return engine.exec(myContainerId, List.of(command), null, (error, chunk) -> {
        if (!error || includeErr) output.writeBytes(chunk.getBytes(StandardCharsets.UTF_8));
      }).thenApply(code -> output.toByteArray());
    }

    @Override
    public OngoingProcess pushImage(DockerAgentRepositoryConfig config, DockerAgentProgressCallback callback) {
      // The push happens at once, before this returns; the callback is never called, and the
      // returned process overrides nothing, unlike Docker's streamed push.
      engine.push(config.getQualifiedTag());
      return new OngoingProcess() {
      };
    }

    /** Changed settings replace the container by another; unchanged ones keep it. */
    @Override
    public ContainerUpdateResult updateContainer(DockerAgentContainerConfig config) {
      DockerEngine.Container updated = engine.recreate(myContainerId, env(config.getEnvVars()), ports(config.getPortBindings()),
                                                       binds(config.getVolumeBindings()));
      if (updated.id.equals(myContainerId)) return new ContainerUpdateResult(myContainerId, myContainerId, this);
      return new ContainerUpdateResult(myContainerId, updated.id, new App(updated.id, updated.imageId));
    }
  }

  private static final class Inspection implements DockerAgentContainerConfig {
    private final String myId;
    private final DockerEnvVar[] myEnvVars;
    private final DockerPortBinding[] myPortBindings;
    private final DockerVolumeBinding[] myVolumeBindings;

    Inspection(String id, DockerEnvVar[] envVars, DockerPortBinding[] portBindings, DockerVolumeBinding[] volumeBindings) {
      myId = id;
      myEnvVars = envVars;
      myPortBindings = portBindings;
      myVolumeBindings = volumeBindings;
    }

    @Override public String getId() { return myId; }
    @Override public DockerEnvVar[] getEnvVars() { return myEnvVars; }
    @Override public DockerPortBinding[] getPortBindings() { return myPortBindings; }
    @Override public DockerVolumeBinding[] getVolumeBindings() { return myVolumeBindings; }
  }

  private static JsonArray array(List<String> values) {
    JsonArray array = new JsonArray();
    values.forEach(array::add);
    return array;
  }

  /** "NAME=value". */
  private static List<String> env(DockerEnvVar[] vars) {
    return vars == null ? null : Arrays.stream(vars).map(v -> v.getName() + "=" + v.getValue()).toList();
  }

  private static DockerEnvVar[] envVars(List<String> env) {
    return env.stream().map(e -> new DockerEnvVarImpl(e.substring(0, e.indexOf('=')), e.substring(e.indexOf('=') + 1)))
      .toArray(DockerEnvVar[]::new);
  }

  /** "hostIp:hostPort:containerPort/protocol", a host part empty when not set. */
  private static List<String> ports(DockerPortBinding[] bindings) {
    return bindings == null ? null : Arrays.stream(bindings).map(b -> (b.getHostIp() == null ? "" : b.getHostIp()) + ":" +
      (b.getHostPort() == null ? "" : b.getHostPort()) + ":" + b.getContainerPort() + "/" + (b.getProtocol() == null ? "tcp" : b.getProtocol())).toList();
  }

  private static DockerPortBinding[] portBindings(List<String> ports) {
    return ports.stream().map(p -> {
      int slash = p.lastIndexOf('/'), portColon = p.lastIndexOf(':', slash), ipColon = p.lastIndexOf(':', portColon - 1);
      return new DockerPortBindingImpl(Integer.parseInt(p.substring(portColon + 1, slash)), p.substring(slash + 1),
                                       p.substring(0, ipColon), p.substring(ipColon + 1, portColon));
    }).toArray(DockerPortBinding[]::new);
  }

  /** "hostPath:containerPath", or the container path alone for an anonymous volume, then ":ro" when read-only. */
  private static List<String> binds(DockerVolumeBinding[] bindings) {
    return bindings == null ? null : Arrays.stream(bindings).map(b -> (b.getHostPath() == null ? "" : b.getHostPath() + ":") +
      b.getContainerPath() + (b.isReadOnly() ? ":ro" : "")).toList();
  }

  private static DockerVolumeBinding[] volumeBindings(List<String> binds) {
    return binds.stream().map(b -> {
      boolean readOnly = b.endsWith(":ro");
      String paths = readOnly ? b.substring(0, b.length() - 3) : b;
      int colon = paths.lastIndexOf(":/");
      return new DockerVolumeBindingImpl(paths.substring(colon + 1), colon < 0 ? null : paths.substring(0, colon), readOnly);
    }).toArray(DockerVolumeBinding[]::new);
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
          DockerImageBuilderResult built;
          try {
            built = imageBuilder.build().join();
          }
          catch (CompletionException e) {
            // the builder's own failure, as the agent reports it
            throw e.getCause() instanceof RuntimeException cause ? cause : e;
          }
          tags = built.getTag() == null ? tags : List.of(built.getTag());
        }
        else if (pipe != null) {
          pipe.printlnSystem("Building " + myConfig.getFile());
        }
        image = engine.build(tags, myConfig.getFile() == null ? null : myConfig.getFile().toPath());
      }
      else {
        image = engine.findImage(tags.get(0));
        if (image == null) image = engine.pull(tags.get(0));
      }
      myImageId = image.id;
      if (myConfig.isBuildImageOnly()) return;
      Map<String, String> labels = new LinkedHashMap<>();
      if (myConfig.getLabels() != null) for (DockerLabel label : myConfig.getLabels()) labels.put(label.getKey(), label.getValue());
      List<String> entrypoint = myConfig.getEntrypoint() == null ? null : Arrays.asList(myConfig.getEntrypoint());
      List<String> command = myConfig.getCommand() == null ? null : Arrays.asList(myConfig.getCommand());
      myContainerId = engine.create(image.id, myConfig.getContainerName(), labels, entrypoint, command, env(myConfig.getEnvVars()),
                                    ports(myConfig.getPortBindings()), binds(myConfig.getVolumeBindings())).id;
      // a deployment for a run configuration (with a build log) starts its container; a one-shot one is started by its caller
      if (pipe != null) engine.start(myContainerId);
    }

    /**
     * Deployment runs to its end inside deploy, so stopping does nothing here.
     */
    @Override
    public void stopDeploy() {
    }
  }
}
