// Stand-in of the Docker engine, written from this project's callers.
package devtools.docker;

import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * "docker compose" carried out on the engine for the docker CLI stand-in: the compose files (read with SnakeYAML,
 * later files overriding earlier ones per service setting, "$" interpolated from the CLI's environment) give the
 * services; a service's containers are the engine's containers labelled with the compose project and service, named
 * PROJECT-SERVICE-N. Of a service it reads the image (or, with "build", an image named PROJECT-SERVICE that the engine
 * builds from the build context's Dockerfile), entrypoint, command and environment; ports, volumes, networks and the
 * rest stay unread.
 */
final class Compose {
  static final String PROJECT = "com.docker.compose.project";
  static final String SERVICE = "com.docker.compose.service";
  static final String NUMBER = "com.docker.compose.container-number";
  static final String ONEOFF = "com.docker.compose.oneoff";
  static final String CONFIG_HASH = "com.docker.compose.config-hash";
  /**
   * These options are skipped with their value: a --profile enables nothing, so services limited
   * to profiles still start, which Docker Compose would leave out. --project-directory does not
   * move where paths resolve.
   */
  private static final Set<String> GLOBAL_VALUE_OPTIONS = Set.of("--profile", "--ansi", "--progress", "--project-directory", "--parallel");
  private static final Set<String> VALUE_OPTIONS = Set.of("-t", "--timeout", "--exit-code-from", "--scale", "--rmi", "-e", "--env", "-w", "--workdir",
                                                          "--name", "--entrypoint", "-u", "--user", "-l", "--label", "-v", "--volume",
                                                          "--index", "-p", "--publish", "--pull");
  private static final Pattern VARIABLE = Pattern.compile("\\$\\$|\\$\\{([A-Za-z_][A-Za-z0-9_]*)(?::?-([^}]*))?}|\\$([A-Za-z_][A-Za-z0-9_]*)");

  /** Where the command's output goes (true for standard error). */
  interface Output {
    void print(boolean error, String text);
  }

  private final DockerEngine myEngine;
  private final Output myOut;
  private final Map<String, String> myEnv;
  private final List<Path> myFiles = new ArrayList<>();
  private String myProject;
  private final Map<String, Map<String, Object>> myServices = new LinkedHashMap<>();
  private final Map<String, List<String>> myOptions = new HashMap<>();
  private final List<String> myArguments = new ArrayList<>();

  private Compose(DockerEngine engine, Map<String, String> env, Output out) {
    myEngine = engine;
    myEnv = new HashMap<>(env);
    myOut = out;
  }

  /** Carries out "compose ..." (the arguments after "docker") in the folder; gives the exit code. */
  static int run(DockerEngine engine, Path folder, List<String> args, Map<String, String> env, Output out) {
    try {
      return new Compose(engine, env, out).execute(folder, args);
    }
    catch (RuntimeException | IOException e) {
      out.print(true, e.getMessage() + "\n");
      return 1;
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      return 130;
    }
  }

  private int execute(Path folder, List<String> args) throws IOException, InterruptedException {
    String projectName = null;
    int i = 1;
    for (; i < args.size() && args.get(i).startsWith("-"); i++) {
      switch (args.get(i)) {
        case "-f", "--file" -> myFiles.add(folder.resolve(args.get(++i)));
        case "-p", "--project-name" -> projectName = args.get(++i);
        case "--env-file" -> readEnvFile(folder.resolve(args.get(++i)));
        // An unknown option is skipped here as a flag without a value, while Docker Compose
        // rejects it.
        default -> i += GLOBAL_VALUE_OPTIONS.contains(args.get(i)) ? 1 : 0;
      }
    }
    if (i == args.size()) throw new IllegalArgumentException("compose: no command given");
    String command = args.get(i);
    for (i++; i < args.size(); i++) {
      String arg = args.get(i);
      if (!myArguments.isEmpty() || !arg.startsWith("-") || arg.equals("-")) {
        myArguments.add(arg);
        continue;
      }
      int equals = arg.indexOf('=');
      String option = equals > 0 ? arg.substring(0, equals) : arg;
      String value = equals > 0 ? arg.substring(equals + 1) : VALUE_OPTIONS.contains(option) ? args.get(++i) : "";
      myOptions.computeIfAbsent(option, o -> new ArrayList<>()).add(value);
    }
    readFiles(folder, projectName);
    return switch (command) {
      case "up" -> up();
      case "down" -> down();
      case "start", "stop", "restart" -> {
        for (String service : selectedServices()) {
          for (DockerEngine.Container container : containers(service)) changeState(command, container);
        }
        yield 0;
      }
      case "run" -> runService();
      case "exec" -> exec();
      default -> throw new IllegalArgumentException("unknown docker command: \"compose " + command + "\"");
    };
  }

  /**
   * Only read when --env-file is given; unlike Docker Compose, no .env in the folder is picked up
   * by default, and quotes around a value stay part of it.
   */
  private void readEnvFile(Path file) throws IOException {
    for (String line : Files.readAllLines(file)) {
      int equals = line.indexOf('=');
      if (equals > 0 && !line.startsWith("#")) myEnv.putIfAbsent(line.substring(0, equals).trim(), line.substring(equals + 1).trim());
    }
  }

  @SuppressWarnings("unchecked")
  private void readFiles(Path folder, String projectName) throws IOException {
    if (myFiles.isEmpty()) {
      // Only the first of these names found is read; Docker Compose would also merge a matching
      // compose.override file.
      for (String name : List.of("compose.yaml", "compose.yml", "docker-compose.yaml", "docker-compose.yml")) {
        if (Files.isRegularFile(folder.resolve(name))) {
          myFiles.add(folder.resolve(name));
          break;
        }
      }
      if (myFiles.isEmpty()) throw new IllegalArgumentException("no configuration file provided: not found");
    }
    for (Path file : myFiles) {
      Object yaml;
      try (Reader reader = Files.newBufferedReader(file)) {
        yaml = new Yaml(new SafeConstructor(new LoaderOptions())).load(reader);
      }
      Object services = yaml instanceof Map ? ((Map<String, Object>)yaml).get("services") : null;
      if (!(services instanceof Map)) continue;
      ((Map<String, Object>)services).forEach((name, settings) -> {
        Map<String, Object> merged = myServices.computeIfAbsent(name, n -> new LinkedHashMap<>());
        // A list setting, environment in list form included, replaces the earlier one whole,
        // whereas Docker Compose merges environment entries by variable name.
        if (settings instanceof Map) {
          ((Map<String, Object>)settings).forEach((key, value) -> merged.merge(key, interpolate(value), Compose::override));
        }
      });
    }
    String name = projectName != null ? projectName : myEnv.get("COMPOSE_PROJECT_NAME");
    if (name == null) name = myFiles.get(0).toAbsolutePath().getParent().getFileName().toString();
    myProject = name.toLowerCase().replaceAll("[^a-z0-9_-]", "");
  }

  /** A later file's map setting adds to the earlier one's, any other setting replaces it. */
  @SuppressWarnings("unchecked")
  private static Object override(Object earlier, Object later) {
    if (!(earlier instanceof Map && later instanceof Map)) return later;
    Map<Object, Object> merged = new LinkedHashMap<>((Map<Object, Object>)earlier);
    merged.putAll((Map<Object, Object>)later);
    return merged;
  }

  private Object interpolate(Object value) {
    if (value instanceof String text) {
      Matcher matcher = VARIABLE.matcher(text);
      StringBuilder result = new StringBuilder();
      while (matcher.find()) {
        String name = matcher.group(1) != null ? matcher.group(1) : matcher.group(3);
        // Both ${NAME:-default} and ${NAME-default} take the default only when NAME is unset,
        // where Docker Compose's :- form also takes it for an empty value. ${NAME:?message} stays
        // as written rather than failing.
        String replacement = name == null ? "$" : myEnv.getOrDefault(name, matcher.group(2) == null ? "" : matcher.group(2));
        matcher.appendReplacement(result, Matcher.quoteReplacement(replacement));
      }
      return matcher.appendTail(result).toString();
    }
    if (value instanceof List<?> list) return list.stream().map(this::interpolate).toList();
    if (value instanceof Map<?, ?> map) {
      Map<Object, Object> result = new LinkedHashMap<>();
      map.forEach((key, item) -> result.put(key, interpolate(item)));
      return result;
    }
    return value;
  }

  private int up() throws InterruptedException {
    boolean detach = myOptions.containsKey("-d") || myOptions.containsKey("--detach");
    List<DockerEngine.Container> attached = new ArrayList<>();
    for (String service : selectedServices()) {
      Spec spec = spec(service, null);
      int scale = 1;
      for (String scaled : myOptions.getOrDefault("--scale", List.of())) {
        if (scaled.startsWith(service + "=")) scale = Integer.parseInt(scaled.substring(service.length() + 1));
      }
      // Containers numbered above the scale are left in place; Docker Compose removes them when
      // scaling down.
      for (int number = 1; number <= scale; number++) {
        String name = myProject + "-" + service + "-" + number;
        DockerEngine.Container container = myEngine.findContainer(name);
        // The hash covers only image, entrypoint, command and environment, so changing another
        // setting does not recreate the container as Docker Compose would.
        if (container != null && (myOptions.containsKey("--force-recreate") ||
                                  !myOptions.containsKey("--no-recreate") && !spec.hash().equals(container.labels.get(CONFIG_HASH)))) {
          if ("running".equals(container.getState())) myEngine.stop(container.id);
          myEngine.remove(container.id);
          container = null;
        }
        if (container == null) container = create(spec, service, name, number, false);
        if (!detach) attach(container, name + "  | ");
        if ("running".equals(container.getState())) {
          progress("Container " + name, "Running");
        }
        else {
          myEngine.start(container.id);
          progress("Container " + name, "Started");
        }
        attached.add(container);
      }
    }
    int exitCode = 0;
    if (!detach) {
      // Every attached container is still awaited; Docker Compose stops all of them once the named
      // service's container exits.
      String exitCodeFrom = option("--exit-code-from");
      for (DockerEngine.Container container : attached) {
        int code = container.waitForExit();
        if (container.labels.get(SERVICE).equals(exitCodeFrom)) exitCode = code;
      }
    }
    return exitCode;
  }

  private int down() {
    List<DockerEngine.Container> containers = myEngine.getContainers().stream().filter(c -> myProject.equals(c.labels.get(PROJECT))).toList();
    for (DockerEngine.Container container : containers) {
      changeState("stop", container);
      myEngine.remove(container.id);
      progress("Container " + container.name, "Removed");
    }
    String images = option("--rmi");
    if (images != null) {
      for (String service : myServices.keySet()) {
        Spec spec = spec(service, null);
        DockerEngine.Image image = myEngine.findImage(spec.image);
        boolean used = image != null && myEngine.getContainers().stream().anyMatch(c -> c.imageId.equals(image.id));
        if (image != null && !used && ("all".equals(images) || spec.local)) {
          myEngine.removeImage(image.id);
          progress("Image " + spec.image, "Removed");
        }
      }
    }
    return 0;
  }

  private void changeState(String command, DockerEngine.Container container) {
    boolean running = "running".equals(container.getState());
    if (running && !command.equals("start")) {
      myEngine.stop(container.id);
      if (command.equals("stop")) progress("Container " + container.name, "Stopped");
    }
    if (command.equals("restart") || command.equals("start") && !running) {
      myEngine.start(container.id);
      progress("Container " + container.name, command.equals("start") ? "Started" : "Restarted");
    }
  }

  /** "run": a new container of the service runs the command (the service's own when none is given). */
  private int runService() throws InterruptedException {
    String service = service();
    List<String> command = myArguments.size() > 1 ? myArguments.subList(1, myArguments.size()) : null;
    Spec spec = spec(service, command);
    String name = Objects.requireNonNullElse(option("--name"), myProject + "-" + service + "-run-" + UUID.randomUUID().toString().substring(0, 12));
    DockerEngine.Container container = create(spec, service, name, 1, true);
    if (myOptions.containsKey("-d") || myOptions.containsKey("--detach")) {
      myEngine.start(container.id);
      myOut.print(false, name + "\n");
      return 0;
    }
    Consumer<DockerEngine.LogLine> listener = attach(container, "");
    myEngine.start(container.id);
    int exitCode = container.waitForExit();
    container.removeLineListener(listener);
    if (myOptions.containsKey("--rm")) myEngine.remove(container.id);
    return exitCode;
  }

  /** "exec": the command runs in the service's running container of the number given (the first by default). */
  private int exec() throws InterruptedException {
    String service = service();
    String index = Objects.requireNonNullElse(option("--index"), "1");
    DockerEngine.Container container = containers(service).stream()
      .filter(c -> "running".equals(c.getState()) && index.equals(c.labels.get(NUMBER))).findFirst()
      .orElseThrow(() -> new IllegalStateException("service \"" + service + "\" is not running"));
    // The values of -w, --workdir, -u and --user are parsed but not used, whereas Docker Compose
    // applies them to the command.
    List<String> env = new ArrayList<>(myOptions.getOrDefault("-e", List.of()));
    env.addAll(myOptions.getOrDefault("--env", List.of()));
    try {
      return myEngine.exec(container.id, myArguments.subList(1, myArguments.size()), env, null, myOut::print).get();
    }
    catch (java.util.concurrent.ExecutionException e) {
      throw new IllegalStateException(e.getCause().getMessage(), e.getCause());
    }
  }

  private String service() {
    if (myArguments.isEmpty()) throw new IllegalArgumentException("no service given");
    String service = myArguments.get(0);
    if (!myServices.containsKey(service)) throw new IllegalArgumentException("no such service: " + service);
    return service;
  }

  private List<String> selectedServices() {
    for (String service : myArguments) {
      if (!myServices.containsKey(service)) throw new IllegalArgumentException("no such service: " + service);
    }
    return myArguments.isEmpty() ? new ArrayList<>(myServices.keySet()) : myArguments;
  }

  /** The service's containers (not those of "run"), by their number. */
  private List<DockerEngine.Container> containers(String service) {
    return myEngine.getContainers().stream()
      .filter(c -> myProject.equals(c.labels.get(PROJECT)) && service.equals(c.labels.get(SERVICE)) && !"True".equals(c.labels.get(ONEOFF)))
      .sorted(Comparator.comparing(c -> Integer.parseInt(c.labels.getOrDefault(NUMBER, "0")))).toList();
  }

  private String option(String name) {
    List<String> values = myOptions.get(name);
    return values == null ? null : values.get(values.size() - 1);
  }

  private void progress(String subject, String state) {
    myOut.print(true, " " + subject + "  " + state + "\n");
  }

  private Consumer<DockerEngine.LogLine> attach(DockerEngine.Container container, String prefix) {
    Consumer<DockerEngine.LogLine> listener = line -> myOut.print(line.error(), prefix + line.text() + "\n");
    container.addLineListener(listener);
    return listener;
  }

  private DockerEngine.Container create(Spec spec, String service, String name, int number, boolean oneOff) {
    if (spec.dockerfile != null && (myEngine.findImage(spec.image) == null || myOptions.containsKey("--build"))) {
      myEngine.build(List.of(spec.image), spec.dockerfile);
      progress("Image " + spec.image, "Built");
    }
    else if (myEngine.findImage(spec.image) == null) {
      myEngine.pull(spec.image);
      progress("Image " + spec.image, "Pulled");
    }
    Map<String, String> labels = new LinkedHashMap<>();
    labels.put(PROJECT, myProject);
    labels.put(SERVICE, service);
    if (!oneOff) labels.put(NUMBER, String.valueOf(number));
    labels.put(ONEOFF, oneOff ? "True" : "False");
    labels.put(CONFIG_HASH, spec.hash());
    DockerEngine.Container container = myEngine.create(spec.image, name, labels, spec.entrypoint, spec.command, spec.env, null, null);
    progress("Container " + name, "Created");
    return container;
  }

  /** What a service's container is made of; the command replaced when one is given. */
  private Spec spec(String service, List<String> command) {
    Map<String, Object> settings = myServices.get(service);
    Object image = settings.get("image");
    // "build" is the context's path or a mapping of "context" and "dockerfile", relative to the (first) compose file's folder
    Path dockerfile = null;
    if (settings.containsKey("build")) {
      Map<Object, Object> build = new HashMap<>(Map.of("context", ".", "dockerfile", "Dockerfile"));
      if (settings.get("build") instanceof Map<?, ?> map) build.putAll(map);
      else build.put("context", String.valueOf(settings.get("build")));
      dockerfile = myFiles.get(0).toAbsolutePath().getParent()
        .resolve(String.valueOf(build.get("context"))).resolve(String.valueOf(build.get("dockerfile")));
    }
    if (image == null && dockerfile == null) throw new IllegalArgumentException("service \"" + service + "\" has neither an image nor a build context specified");
    Object entrypoint = option("--entrypoint") != null ? option("--entrypoint") : settings.get("entrypoint");
    List<String> env = new ArrayList<>();
    Object environment = settings.get("environment");
    if (environment instanceof Map<?, ?> map) {
      map.forEach((name, value) -> {
        String text = value != null ? String.valueOf(value) : myEnv.get(String.valueOf(name));
        if (text != null) env.add(name + "=" + text);
      });
    }
    else if (environment instanceof List<?> list) {
      for (Object item : list) {
        String text = String.valueOf(item);
        if (text.contains("=")) env.add(text);
        else if (myEnv.containsKey(text)) env.add(text + "=" + myEnv.get(text));
      }
    }
    env.addAll(myOptions.getOrDefault("-e", List.of()));
    return new Spec(image != null ? String.valueOf(image) : myProject + "-" + service, dockerfile, image == null,
                    entrypoint == null ? null : words(entrypoint), command != null ? command : words(settings.get("command")), env);
  }

  /** The entrypoint (null: the image's) replaces the image's, as with "docker run --entrypoint". */
  private record Spec(String image, Path dockerfile, boolean local, List<String> entrypoint, List<String> command, List<String> env) {
    String hash() {
      return Integer.toHexString(Objects.hash(image, entrypoint, command, env));
    }
  }

  /** A list's items, or a string split as a shell splits it into words. */
  private static List<String> words(Object value) {
    if (value == null) return List.of();
    if (value instanceof List<?> list) return list.stream().map(String::valueOf).toList();
    List<String> words = new ArrayList<>();
    StringBuilder word = null;
    char quote = 0;
    String text = String.valueOf(value);
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      if (quote == 0 && Character.isWhitespace(c)) {
        if (word != null) words.add(word.toString());
        word = null;
        continue;
      }
      if (word == null) word = new StringBuilder();
      if (quote == 0 && (c == '\'' || c == '"')) quote = c;
      else if (c == quote) quote = 0;
      else if (c == '\\' && quote != '\'' && i + 1 < text.length()) word.append(text.charAt(++i));
      else word.append(c);
    }
    if (word != null) words.add(word.toString());
    return words;
  }
}
