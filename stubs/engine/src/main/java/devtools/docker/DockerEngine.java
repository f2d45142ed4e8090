// Stand-in of the Docker engine, written from this project's callers.
package devtools.docker;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;
import java.util.stream.Stream;

/**
 * A Docker daemon kept in memory: images and containers are made, started, stopped, listed and
 * removed by the calls made on it. A started container runs its command as a local process (no
 * isolation); its output is kept as the container's log and handed to the listeners attached.
 * Files copied into a container are kept in memory, apart from the local file system.
 */
public final class DockerEngine {
  private final Map<String, Image> myImages = new LinkedHashMap<>();
  private final Map<String, Container> myContainers = new LinkedHashMap<>();
  private final List<String> myCalls = new CopyOnWriteArrayList<>();
  private int myCounter;
  private String myApiUrl;

  public static final class Image {
    public final String id;
    public final List<String> repoTags = new CopyOnWriteArrayList<>();
    /** What its containers run by default: the ENTRYPOINT and CMD of the Dockerfile it was built from. */
    public List<String> entrypoint = List.of();
    public List<String> cmd = List.of();

    private Image(String id) {
      this.id = id;
    }
  }

  public static final class Container {
    public final String id;
    public final String name;
    public final String imageId;
    public final Map<String, String> labels;
    public final List<String> command;
    /** Docker's forms: "NAME=value", "hostIp:hostPort:containerPort/protocol", "hostPath:containerPath[:ro]". */
    public final List<String> env;
    public final List<String> portBindings;
    public final List<String> binds;
    public final Instant created = Instant.now();
    private final Map<String, byte[]> myFiles = new TreeMap<>();
    private volatile String myState = "created";
    private volatile int myExitCode;
    private volatile Instant myChangedAt = Instant.now();
    private volatile Process myProcess;
    private final List<LogLine> myLog = new ArrayList<>();
    private final StringBuilder[] myPartialLines = {new StringBuilder(), new StringBuilder()};
    private final List<BiConsumer<Boolean, String>> myListeners = new CopyOnWriteArrayList<>();
    private final List<java.util.function.Consumer<LogLine>> myLineListeners = new CopyOnWriteArrayList<>();

    private Container(String id, String name, String imageId, Map<String, String> labels, List<String> command,
                      List<String> env, List<String> portBindings, List<String> binds) {
      this.id = id;
      this.name = name;
      this.imageId = imageId;
      this.labels = labels;
      this.command = command;
      this.env = env;
      this.portBindings = portBindings;
      this.binds = binds;
    }

    /** "created", "running" or "exited". */
    public String getState() {
      return myState;
    }

    public int getExitCode() {
      return myExitCode;
    }

    /** The running command's process, null when none runs. */
    public ProcessHandle getProcess() {
      Process process = myProcess;
      return process != null && process.isAlive() ? process.toHandle() : null;
    }

    /** The files copied into the container, by absolute path. */
    public synchronized Map<String, byte[]> getFiles() {
      return new TreeMap<>(myFiles);
    }

    /** Docker's status text: "Created", "Up 5 seconds", "Exited (0) 2 seconds ago". */
    public String getStatusText() {
      long seconds = Duration.between(myChangedAt, Instant.now()).getSeconds();
      return switch (myState) {
        // The time is always counted in seconds, where Docker moves on to minutes, hours and days.
        case "running" -> "Up " + (seconds < 1 ? "Less than a second" : seconds + " seconds");
        case "exited" -> "Exited (" + myExitCode + ") " + seconds + " seconds ago";
        default -> "Created";
      };
    }

    /** The output lines so far, as "docker logs" gives them. */
    public synchronized List<LogLine> getLog() {
      return new ArrayList<>(myLog);
    }

    /**
     * Waits until the log has more lines than the count, or the container no longer runs; gives the lines after the
     * count (none when it stopped first).
     */
    public synchronized List<LogLine> awaitLog(int count) throws InterruptedException {
      while (myLog.size() <= count && "running".equals(myState)) wait(100);
      return new ArrayList<>(myLog.subList(Math.min(count, myLog.size()), myLog.size()));
    }

    /** The listener gets each chunk of output (true for standard error) from now on. */
    public void addOutputListener(BiConsumer<Boolean, String> listener) {
      myListeners.add(listener);
    }

    /** The listener gets each line of output from now on. */
    public void addLineListener(java.util.function.Consumer<LogLine> listener) {
      myLineListeners.add(listener);
    }

    public void removeLineListener(java.util.function.Consumer<LogLine> listener) {
      myLineListeners.remove(listener);
    }

    /** Waits until the container's process ends and gives its exit code; a container never started gives 0 at once. */
    public int waitForExit() throws InterruptedException {
      Process process = myProcess;
      if (process != null) {
        process.waitFor();
        synchronized (this) {
          while (!"exited".equals(myState)) wait(10);
        }
      }
      return myExitCode;
    }

    private void output(boolean error, String chunk) {
      for (BiConsumer<Boolean, String> listener : myListeners) listener.accept(error, chunk);
      addLines(error, chunk);
    }

    private void addLines(boolean error, String chunk) {
      List<LogLine> lines = new ArrayList<>();
      synchronized (this) {
        StringBuilder partial = myPartialLines[error ? 1 : 0].append(chunk);
        for (int end; (end = partial.indexOf("\n")) >= 0; partial.delete(0, end + 1)) {
          lines.add(new LogLine(Instant.now(), error, partial.substring(0, end)));
        }
        myLog.addAll(lines);
        notifyAll();
      }
      for (LogLine line : lines) for (java.util.function.Consumer<LogLine> listener : myLineListeners) listener.accept(line);
    }

    private void exited(int code) {
      // an unended last line is a line too
      for (boolean error : new boolean[]{false, true}) {
        if (!myPartialLines[error ? 1 : 0].isEmpty()) addLines(error, "\n");
      }
      synchronized (this) {
        myExitCode = code;
        myState = "exited";
        myChangedAt = Instant.now();
        notifyAll();
      }
    }
  }

  /** A line a container printed, when, and whether to standard error. */
  public record LogLine(Instant time, boolean error, String text) {
  }

  /** The address the docker CLI stand-in reaches the engine at, as DOCKER_HOST; the engine listens there from the first call. */
  public synchronized String getApiUrl() {
    if (myApiUrl == null) {
      try {
        myApiUrl = CliEndpoint.listen(this);
      }
      catch (IOException e) {
        throw new java.io.UncheckedIOException(e);
      }
    }
    return myApiUrl;
  }

  /** What was asked of the engine, in order, e.g. "pull app:1", "start 3f2a...". */
  public List<String> getCalls() {
    return new ArrayList<>(myCalls);
  }

  public synchronized List<Image> getImages() {
    return new ArrayList<>(myImages.values());
  }

  public synchronized List<Container> getContainers() {
    return new ArrayList<>(myContainers.values());
  }

  /** Pulls the image: an image known under the reference is kept, else a new one is made with it. */
  public synchronized Image pull(String reference) {
    myCalls.add("pull " + reference);
    Image image = findImage(reference);
    // No registry is reached: an unknown reference always gives a new empty image, where Docker
    // fails on an image the registry does not have.
    return image != null ? image : newImage(normalize(reference));
  }

  /** Builds an image carrying the tags; a tag moves from the image that had it before. */
  public synchronized Image build(List<String> tags) {
    return build(tags, null);
  }

  /**
   * Builds an image carrying the tags from the Dockerfile (none when null): the ENTRYPOINT and CMD of its last stage,
   * in exec form (a JSON array) or shell form (run by "/bin/sh -c"), are what the image's containers run by default.
   */
  public synchronized Image build(List<String> tags, Path dockerfile) {
    String text;
    try {
      text = dockerfile == null ? "" : Files.readString(dockerfile);
    }
    catch (IOException e) {
      throw new java.io.UncheckedIOException(e);
    }
    myCalls.add("build " + String.join(",", tags));
    for (Image image : myImages.values()) image.repoTags.removeAll(tags.stream().map(DockerEngine::normalize).toList());
    Image built = newImage(tags.stream().map(DockerEngine::normalize).toArray(String[]::new));
    // Only FROM, ENTRYPOINT and CMD count; RUN, COPY, ENV and all other instructions are ignored,
    // unlike Docker.
    for (String line : text.replaceAll("\\\\\r?\n", " ").split("\r?\n")) {
      String[] words = line.trim().split("\\s+", 2);
      String instruction = words[0].toUpperCase(Locale.ROOT);
      if (instruction.equals("FROM")) built.entrypoint = built.cmd = List.of();
      else if (instruction.equals("ENTRYPOINT") && words.length > 1) built.entrypoint = instructionWords(words[1]);
      else if (instruction.equals("CMD") && words.length > 1) built.cmd = instructionWords(words[1]);
    }
    return built;
  }

  /** An instruction's exec form ["a", "b"], else its shell form run by "/bin/sh -c". */
  private static List<String> instructionWords(String arguments) {
    try {
      if (arguments.startsWith("[")) return List.of(new Gson().fromJson(arguments, String[].class));
    }
    catch (JsonSyntaxException ignored) {
      // not JSON: Docker takes it in shell form
    }
    return List.of("/bin/sh", "-c", arguments);
  }

  /** The image with the id (or its start), or carrying the tag ("app" means "app:latest"); null when there is none. */
  public synchronized Image findImage(String reference) {
    String ref = reference.startsWith("sha256:") ? reference.substring(7) : reference;
    for (Image image : myImages.values()) {
      if (image.id.startsWith(ref) || image.repoTags.contains(normalize(reference))) return image;
    }
    return null;
  }

  public synchronized Container findContainer(String idOrName) {
    for (Container container : myContainers.values()) {
      if (container.id.startsWith(idOrName) || idOrName.equals(container.name)) return container;
    }
    return null;
  }

  /** Creates a container of the image; fails with Docker's message when the image or a same-named container exists. */
  public synchronized Container create(String imageReference, String name, Map<String, String> labels, List<String> command) {
    return create(imageReference, name, labels, command, null, null, null);
  }

  /** Creates a container with its environment, published ports and mounts, each in Docker's form (see {@link Container#env}). */
  public synchronized Container create(String imageReference, String name, Map<String, String> labels, List<String> command,
                                       List<String> env, List<String> portBindings, List<String> binds) {
    return create(imageReference, name, labels, null, command, env, portBindings, binds);
  }

  /**
   * Creates a container that runs the entrypoint followed by the command, as Docker does: the image's entrypoint when
   * none is given, and the image's command when none is given and the entrypoint is not replaced.
   */
  public synchronized Container create(String imageReference, String name, Map<String, String> labels, List<String> entrypoint,
                                       List<String> command, List<String> env, List<String> portBindings, List<String> binds) {
    myCalls.add("create " + imageReference + (name == null ? "" : " --name " + name));
    Image image = findImage(imageReference);
    if (image == null) throw new NoSuchElementException("No such image: " + imageReference);
    if (name != null && findContainer(name) != null) throw new IllegalStateException("Conflict. The container name \"/" + name + "\" is already in use");
    String id = newId("container");
    List<String> process = new ArrayList<>(entrypoint != null ? entrypoint : image.entrypoint);
    process.addAll(command != null && !command.isEmpty() ? command : entrypoint != null ? List.of() : image.cmd);
    // The port bindings and mounts are only kept here: no port is published and no host path is
    // mounted, unlike Docker.
    Container container = new Container(id, name == null ? "container_" + id.substring(0, 6) : name, image.id,
                                        labels == null ? Map.of() : Map.copyOf(labels), List.copyOf(process),
                                        copy(env), copy(portBindings), copy(binds));
    myContainers.put(id, container);
    return container;
  }

  /** Starts the container: its command runs as a local process, and the container exits when it ends. */
  public void start(String containerId) {
    Container container = requireContainer(containerId);
    myCalls.add("start " + container.id);
    synchronized (container) {
      if ("running".equals(container.myState)) return;
      container.myState = "running";
      container.myChangedAt = Instant.now();
    }
    // A container with no command stays "running" without a process until it is stopped, unlike
    // Docker, which refuses a container whose image gives no command.
    if (container.command.isEmpty()) return;
    try {
      Process process = withEnvironment(new ProcessBuilder(container.command), container.env).start();
      process.getOutputStream().close();
      container.myProcess = process;
      follow(process, container::output, "container " + container.name).thenAccept(container::exited);
    }
    catch (IOException e) {
      container.output(true, e.getMessage() + "\n");
      container.exited(127);
    }
  }

  /** Stops the container; a running command is killed with the processes it started (exit code 137). */
  public void stop(String containerId) {
    Container container = requireContainer(containerId);
    myCalls.add("stop " + container.id);
    Process process = container.myProcess;
    if (process != null && process.isAlive()) {
      // Every process is killed at once, unlike "docker stop", which sends SIGTERM first and kills
      // only after a grace period.
      process.descendants().forEach(ProcessHandle::destroyForcibly);
      process.destroyForcibly();
      try {
        container.waitForExit();
      }
      catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
    }
    else if (!"exited".equals(container.myState)) {
      container.exited(0);
    }
  }

  /** Removes the container; a running one must be stopped first. */
  public synchronized void remove(String containerId) {
    Container container = requireContainer(containerId);
    if ("running".equals(container.myState)) {
      throw new IllegalStateException("You cannot remove a running container " + container.id + ". Stop the container before attempting removal");
    }
    myCalls.add("rm " + container.id);
    myContainers.remove(container.id);
  }

  /** Removes the image; it must not be used by a container. */
  public synchronized void removeImage(String imageId) {
    Image image = findImage(imageId);
    if (image == null) throw new NoSuchElementException("No such image: " + imageId);
    for (Container container : myContainers.values()) {
      if (container.imageId.equals(image.id)) {
        throw new IllegalStateException("conflict: unable to delete " + image.id.substring(0, 12) + " - image is being used by container " + container.id.substring(0, 12));
      }
    }
    myCalls.add("rmi " + image.id);
    // The whole image goes even when it carries other tags, unlike "docker rmi" by tag, which then
    // removes only that tag.
    myImages.remove(image.id);
  }

  /** Tags the image with the reference pushed; the image must carry it. */
  public synchronized Image push(String reference) {
    Image image = findImage(reference);
    if (image == null || !image.repoTags.contains(normalize(reference))) {
      throw new NoSuchElementException("An image does not exist locally with the tag: " + reference);
    }
    // Nothing is uploaded, where Docker sends the image to its registry.
    myCalls.add("push " + normalize(reference));
    return image;
  }

  /**
   * Runs the command in the running container, as a local process like the container's own: the stdin (when given) is
   * fed to it, its output goes to the consumer (true for standard error); completes with its exit code.
   */
  public CompletableFuture<Integer> exec(String containerId, List<String> command, InputStream stdin, BiConsumer<Boolean, String> output) {
    return exec(containerId, command, List.of(), stdin, output);
  }

  /** Runs the command in the running container as {@link #exec} does, with the variables ("NAME=value") besides the container's. */
  public CompletableFuture<Integer> exec(String containerId, List<String> command, List<String> env, InputStream stdin,
                                         BiConsumer<Boolean, String> output) {
    Container container = requireRunning(containerId);
    myCalls.add("exec " + container.id + " " + String.join(" ", command));
    Process process;
    try {
      process = withEnvironment(withEnvironment(new ProcessBuilder(command), container.env), env).start();
    }
    catch (IOException e) {
      output.accept(true, e.getMessage() + "\n");
      return CompletableFuture.completedFuture(127);
    }
    Thread feeder = new Thread(() -> {
      try (OutputStream in = process.getOutputStream()) {
        if (stdin != null) stdin.transferTo(in);
      }
      catch (IOException ignored) {
        // the process ended
      }
    }, "exec input");
    feeder.setDaemon(true);
    feeder.start();
    return follow(process, output, "exec in " + container.name);
  }

  /** The processes of the running container: its command's process and those it started. */
  public List<ProcessHandle> top(String containerId) {
    ProcessHandle process = requireRunning(containerId).getProcess();
    if (process == null) return List.of();
    return Stream.concat(Stream.of(process), process.descendants()).toList();
  }

  /** Copies the local file or folder, under its own name, into the folder at the path in the container. */
  public void copyToContainer(String containerId, String directory, Path local) throws IOException {
    Container container = requireContainer(containerId);
    myCalls.add("cp " + local + " " + container.id + ":" + directory);
    String target = (directory.endsWith("/") ? directory : directory + "/") + local.getFileName();
    try (Stream<Path> files = Files.walk(local)) {
      for (Path file : files.filter(Files::isRegularFile).toList()) {
        String relative = local.relativize(file).toString().replace('\\', '/');
        byte[] content = Files.readAllBytes(file);
        synchronized (container) {
          container.myFiles.put(relative.isEmpty() ? target : target + "/" + relative, content);
        }
      }
    }
  }

  /** A tar archive of the file or folder at the path in the container; its entries start with the path's last name. */
  public InputStream getArchive(String containerId, String path) throws IOException {
    Container container = requireContainer(containerId);
    myCalls.add("cp " + container.id + ":" + path);
    String root = path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    String parent = root.substring(0, root.lastIndexOf('/') + 1);
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    boolean found = false;
    try (TarArchiveOutputStream tar = new TarArchiveOutputStream(bytes)) {
      tar.setLongFileMode(TarArchiveOutputStream.LONGFILE_POSIX);
      for (Map.Entry<String, byte[]> file : container.getFiles().entrySet()) {
        if (!file.getKey().equals(root) && !file.getKey().startsWith(root.endsWith("/") ? root : root + "/")) continue;
        found = true;
        TarArchiveEntry entry = new TarArchiveEntry(file.getKey().substring(parent.length()));
        entry.setSize(file.getValue().length);
        tar.putArchiveEntry(entry);
        tar.write(file.getValue());
        tar.closeArchiveEntry();
      }
    }
    if (!found) throw new NoSuchElementException("Could not find the file " + path + " in container " + container.name);
    return new ByteArrayInputStream(bytes.toByteArray());
  }

  /**
   * Gives the container other environment, ports and mounts: as Docker cannot change them in place, the container is
   * removed and another made with the same name, image, labels and command, started if the old one ran. The same
   * container comes back when nothing changes.
   */
  public Container recreate(String containerId, List<String> env, List<String> portBindings, List<String> binds) {
    Container old = requireContainer(containerId);
    if (old.env.equals(copy(env)) && old.portBindings.equals(copy(portBindings)) && old.binds.equals(copy(binds))) return old;
    boolean running = "running".equals(old.getState());
    if (running) stop(old.id);
    remove(old.id);
    Container created = create(old.imageId, old.name, old.labels, List.of(), old.command, env, portBindings, binds);
    if (running) start(created.id);
    return created;
  }

  /** The operating system the containers' processes run on. */
  public String getOperatingSystem() {
    return System.getProperty("os.name") + " " + System.getProperty("os.version");
  }

  private Container requireRunning(String containerId) {
    Container container = requireContainer(containerId);
    if (!"running".equals(container.getState())) throw new IllegalStateException("Container " + container.id + " is not running");
    return container;
  }

  private static ProcessBuilder withEnvironment(ProcessBuilder builder, List<String> env) {
    for (String variable : env) {
      int equals = variable.indexOf('=');
      builder.environment().put(variable.substring(0, equals), variable.substring(equals + 1));
    }
    return builder;
  }

  private static List<String> copy(List<String> values) {
    return values == null ? List.of() : List.copyOf(values);
  }

  private Container requireContainer(String containerId) {
    Container container = findContainer(containerId);
    if (container == null) throw new NoSuchElementException("No such container: " + containerId);
    return container;
  }

  private Image newImage(String... tags) {
    Image image = new Image(newId("image"));
    image.repoTags.addAll(List.of(tags));
    myImages.put(image.id, image);
    return image;
  }

  private String newId(String kind) {
    try {
      byte[] digest = MessageDigest.getInstance("SHA-256").digest((kind + (++myCounter) + System.nanoTime()).getBytes(StandardCharsets.UTF_8));
      return HexFormat.of().formatHex(digest);
    }
    catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }

  private static String normalize(String reference) {
    int colon = reference.lastIndexOf(':');
    return colon < 0 || colon < reference.lastIndexOf('/') ? reference + ":latest" : reference;
  }

  /**
   * Hands the process's output to the consumer (true for standard error) as it comes; completes with the exit code once
   * the process ended and all its output was handed on.
   */
  private static CompletableFuture<Integer> follow(Process process, BiConsumer<Boolean, String> output, String name) {
    CompletableFuture<Integer> exitCode = new CompletableFuture<>();
    Thread out = pump(process.getInputStream(), chunk -> output.accept(false, chunk));
    Thread err = pump(process.getErrorStream(), chunk -> output.accept(true, chunk));
    Thread waiter = new Thread(() -> {
      try {
        int code = process.waitFor();
        out.join();
        err.join();
        exitCode.complete(code);
      }
      catch (InterruptedException e) {
        exitCode.completeExceptionally(e);
      }
    }, name);
    waiter.setDaemon(true);
    waiter.start();
    return exitCode;
  }

  private static Thread pump(InputStream stream, java.util.function.Consumer<String> consumer) {
    Thread thread = new Thread(() -> {
      byte[] buffer = new byte[8192];
      try (stream) {
        int n;
        while ((n = stream.read(buffer)) >= 0) {
          if (n > 0) consumer.accept(new String(buffer, 0, n, StandardCharsets.UTF_8));
        }
      }
      catch (IOException ignored) {
        // the process was killed
      }
    }, "container output");
    thread.setDaemon(true);
    thread.start();
    return thread;
  }
}
