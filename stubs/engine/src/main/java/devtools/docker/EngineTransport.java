// Stand-in of the Docker engine, written from this project's callers.
package devtools.docker;

import com.github.dockerjava.transport.DockerHttpClient;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The engine as docker-java's client reaches it: the Docker API requests that the agent sends, answered from the
 * engine's state. It answers a container's log ("GET /containers/{id}/logs"), as Docker's multiplexed stream (an
 * 8-byte header per frame: the stream, then the payload's length), following the container while it runs when asked.
 */
final class EngineTransport implements DockerHttpClient {
  private static final Pattern LOGS = Pattern.compile("(?:/v[\\d.]+)?/containers/([^/?]+)/logs(?:\\?(.*))?");
  private final DockerEngine myEngine;

  EngineTransport(DockerEngine engine) {
    myEngine = engine;
  }

  @Override
  public Response execute(Request request) {
    Matcher matcher = LOGS.matcher(request.path());
    // Any request other than a container's log gets 404 here, while the Docker API answers its
    // other routes.
    if (!"GET".equals(request.method()) || !matcher.matches()) return answer(404, stream("{\"message\":\"page not found\"}"));
    DockerEngine.Container container = myEngine.findContainer(URLDecoder.decode(matcher.group(1), StandardCharsets.UTF_8));
    if (container == null) return answer(404, stream("{\"message\":\"No such container: " + matcher.group(1) + "\"}"));
    Map<String, String> query = new HashMap<>();
    if (matcher.group(2) != null) {
      for (String parameter : matcher.group(2).split("&")) {
        int equals = parameter.indexOf('=');
        if (equals > 0) query.put(parameter.substring(0, equals), URLDecoder.decode(parameter.substring(equals + 1), StandardCharsets.UTF_8));
      }
    }
    try {
      PipedInputStream body = new PipedInputStream(1 << 16);
      OutputStream frames = new PipedOutputStream(body);
      Thread writer = new Thread(() -> writeLog(container, query, frames), "log of " + container.name);
      writer.setDaemon(true);
      writer.start();
      return answer(200, body);
    }
    catch (IOException e) {
      return answer(500, stream("{\"message\":\"" + e.getMessage() + "\"}"));
    }
  }

  private static void writeLog(DockerEngine.Container container, Map<String, String> query, OutputStream frames) {
    // Of the query, only follow, stdout, stderr and timestamps are read, so the log starts from
    // its first line; Docker's tail, since and until are ignored.
    boolean follow = isSet(query.get("follow"));
    try (frames) {
      int written = 0;
      while (true) {
        List<DockerEngine.LogLine> lines = follow ? container.awaitLog(written) : container.getLog().subList(written, container.getLog().size());
        if (lines.isEmpty()) return;
        for (DockerEngine.LogLine line : lines) {
          written++;
          // With neither stdout nor stderr set, Docker rejects the request, but this stub answers
          // with an empty log.
          if (!isSet(query.get(line.error() ? "stderr" : "stdout"))) continue;
          byte[] payload = ((isSet(query.get("timestamps")) ? line.time() + " " : "") + line.text() + "\n").getBytes(StandardCharsets.UTF_8);
          int length = payload.length;
          frames.write(new byte[]{(byte)(line.error() ? 2 : 1), 0, 0, 0, (byte)(length >>> 24), (byte)(length >>> 16), (byte)(length >>> 8), (byte)length});
          frames.write(payload);
        }
        frames.flush();
        if (!follow) return;
      }
    }
    catch (IOException | InterruptedException ignored) {
      // the client closed the stream
    }
  }

  private static boolean isSet(String flag) {
    return "1".equals(flag) || "true".equals(flag);
  }

  private static InputStream stream(String text) {
    return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
  }

  private static Response answer(int status, InputStream body) {
    return new Response() {
      @Override
      public int getStatusCode() {
        return status;
      }

      @Override
      public Map<String, List<String>> getHeaders() {
        return Map.of("Content-Type", List.of(status == 200 ? "application/vnd.docker.multiplexed-stream" : "application/json"));
      }

      @Override
      public InputStream getBody() {
        return body;
      }

      @Override
      public void close() {
        try {
          body.close();
        }
        catch (IOException ignored) {
        }
      }
    };
  }

  @Override
  public void close() {
  }
}
