// Stand-in of the host's API: the Docker engine, written from this project's callers.
package devtools.docker;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

/**
 * A Docker daemon kept in memory: images and containers are made, started, stopped, listed and
 * removed by the calls made on it. A started container runs its command as a local process (no
 * isolation); its output is kept as the container's log and handed to the listeners attached.
 */
public final class DockerEngine {
  private final Map<String, Image> myImages = new LinkedHashMap<>();
  private final Map<String, Container> myContainers = new LinkedHashMap<>();
  private final List<String> myCalls = new CopyOnWriteArrayList<>();
  private int myCounter;

  public static final class Image {
    public final String id;
    public final List<String> repoTags = new CopyOnWriteArrayList<>();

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
    private volatile String myState = "created";
    private volatile int myExitCode;
    private volatile Instant myChangedAt = Instant.now();
    private volatile Process myProcess;
    private final List<String> myLog = new CopyOnWriteArrayList<>();
    private final List<BiConsumer<Boolean, String>> myListeners = new CopyOnWriteArrayList<>();

    private Container(String id, String name, String imageId, Map<String, String> labels, List<String> command) {
      this.id = id;
      this.name = name;
      this.imageId = imageId;
      this.labels = labels;
      this.command = command;
    }

    /** "created", "running" or "exited". */
    public String getState() {
      return myState;
    }

    public int getExitCode() {
      return myExitCode;
    }

    /** Docker's status text: "Created", "Up 5 seconds", "Exited (0) 2 seconds ago". */
    public String getStatusText() {
      long seconds = Duration.between(myChangedAt, Instant.now()).getSeconds();
      return switch (myState) {
        case "running" -> "Up " + (seconds < 1 ? "Less than a second" : seconds + " seconds");
        case "exited" -> "Exited (" + myExitCode + ") " + seconds + " seconds ago";
        default -> "Created";
      };
    }

    /** The output lines so far, each after its RFC 3339 timestamp, as "docker logs --timestamps" gives them. */
    public List<String> getTimestampedLog() {
      return new ArrayList<>(myLog);
    }

    /** The listener gets each chunk of output (true for standard error) from now on. */
    public void addOutputListener(BiConsumer<Boolean, String> listener) {
      myListeners.add(listener);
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
      for (String line : chunk.split("\n")) {
        if (!line.isEmpty()) myLog.add(Instant.now() + " " + line);
      }
      for (BiConsumer<Boolean, String> listener : myListeners) listener.accept(error, chunk);
    }

    private synchronized void exited(int code) {
      myExitCode = code;
      myState = "exited";
      myChangedAt = Instant.now();
      notifyAll();
    }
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
    return image != null ? image : newImage(normalize(reference));
  }

  /** Builds an image carrying the tags; a tag moves from the image that had it before. */
  public synchronized Image build(List<String> tags) {
    myCalls.add("build " + String.join(",", tags));
    for (Image image : myImages.values()) image.repoTags.removeAll(tags.stream().map(DockerEngine::normalize).toList());
    return newImage(tags.stream().map(DockerEngine::normalize).toArray(String[]::new));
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
    myCalls.add("create " + imageReference + (name == null ? "" : " --name " + name));
    Image image = findImage(imageReference);
    if (image == null) throw new NoSuchElementException("No such image: " + imageReference);
    if (name != null && findContainer(name) != null) throw new IllegalStateException("Conflict. The container name \"/" + name + "\" is already in use");
    String id = newId("container");
    Container container = new Container(id, name == null ? "container_" + id.substring(0, 6) : name, image.id,
                                        labels == null ? Map.of() : Map.copyOf(labels), command == null ? List.of() : List.copyOf(command));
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
    if (container.command.isEmpty()) return;
    try {
      Process process = new ProcessBuilder(container.command).start();
      process.getOutputStream().close();
      container.myProcess = process;
      Thread out = pump(process.getInputStream(), chunk -> container.output(false, chunk));
      Thread err = pump(process.getErrorStream(), chunk -> container.output(true, chunk));
      Thread waiter = new Thread(() -> {
        try {
          int code = process.waitFor();
          out.join();
          err.join();
          container.exited(code);
        }
        catch (InterruptedException e) {
          Thread.currentThread().interrupt();
        }
      }, "container " + container.name);
      waiter.setDaemon(true);
      waiter.start();
    }
    catch (IOException e) {
      container.output(true, e.getMessage() + "\n");
      container.exited(127);
    }
  }

  /** Stops the container; a running command is killed (exit code 137). */
  public void stop(String containerId) {
    Container container = requireContainer(containerId);
    myCalls.add("stop " + container.id);
    Process process = container.myProcess;
    if (process != null && process.isAlive()) {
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
    myImages.remove(image.id);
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
