// Stand-in of the Docker engine, written from this project's callers.
package devtools.docker;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Where the docker CLI stand-in (stubs/docker/docker) reaches the engine: a loopback port, named to the CLI as
 * DOCKER_HOST=tcp://ADDRESS:PORT. A request is the CLI's argument count, folder, arguments, variable count and
 * variables ("NAME=value"), each ended by a NUL; the answer is the command's output, a line each, "1" before a line
 * of standard output and "2" before one of standard error, then "x" and the exit code.
 */
final class CliEndpoint {
  private CliEndpoint() {
  }

  /** Starts listening for the engine; gives the address. */
  static String listen(DockerEngine engine) throws IOException {
    ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    daemon(() -> {
      while (true) {
        try {
          Socket socket = server.accept();
          daemon(() -> serve(engine, socket), "docker CLI request");
        }
        catch (IOException e) {
          return;
        }
      }
    }, "docker CLI endpoint");
    return "tcp://" + server.getInetAddress().getHostAddress() + ":" + server.getLocalPort();
  }

  private static void serve(DockerEngine engine, Socket socket) {
    try (socket) {
      InputStream in = socket.getInputStream();
      List<String> args = new ArrayList<>();
      int argCount = Integer.parseInt(field(in));
      Path folder = Path.of(field(in));
      for (int i = 0; i < argCount; i++) args.add(field(in));
      Map<String, String> env = new HashMap<>();
      for (int i = Integer.parseInt(field(in)); i > 0; i--) {
        String variable = field(in);
        int equals = variable.indexOf('=');
        if (equals > 0) env.put(variable.substring(0, equals), variable.substring(equals + 1));
      }
      Lines out = new Lines(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8));
      int exitCode = Compose.run(engine, folder, args, env, out::print);
      out.end(exitCode);
    }
    catch (IOException | RuntimeException ignored) {
      // the CLI went away
    }
  }

  private static String field(InputStream in) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    for (int b; (b = in.read()) != 0; ) {
      if (b < 0) throw new IOException("request ended early");
      bytes.write(b);
    }
    return bytes.toString(StandardCharsets.UTF_8);
  }

  private static void daemon(Runnable runnable, String name) {
    Thread thread = new Thread(runnable, name);
    thread.setDaemon(true);
    thread.start();
  }

  /** The answer: output cut into lines per stream; an unended last line is ended at the end. */
  private static final class Lines {
    private final Writer myWriter;
    private final StringBuilder[] myPartial = {new StringBuilder(), new StringBuilder()};

    Lines(Writer writer) {
      myWriter = writer;
    }

    synchronized void print(boolean error, String text) {
      StringBuilder partial = myPartial[error ? 1 : 0].append(text);
      try {
        for (int end; (end = partial.indexOf("\n")) >= 0; partial.delete(0, end + 1)) {
          myWriter.write((error ? "2" : "1") + partial.substring(0, end) + "\n");
        }
        myWriter.flush();
      }
      catch (IOException ignored) {
        // the CLI went away; the command goes on
      }
    }

    synchronized void end(int exitCode) throws IOException {
      if (!myPartial[0].isEmpty()) print(false, "\n");
      if (!myPartial[1].isEmpty()) print(true, "\n");
      myWriter.write("x" + exitCode + "\n");
      myWriter.flush();
    }
  }
}
