/*
 * Drains an input stream on a daemon thread started by consume and decodes every byte as UTF-8
 * into a future; wait4Result blocks on that future. The stream is closed once read, and a read
 * failure travels through the future to the waiting caller as an IOException.
 */
package com.intellij.docker.remoteRunRuntime;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

import org.jetbrains.annotations.NotNull;

/**
 * Reads a stream to its end on a thread of its own; {@link #wait4Result()} gives the text read.
 */
public final class InputStreamConsumer {
  private final CompletableFuture<String> myResult = new CompletableFuture<>();

  private InputStreamConsumer(@NotNull InputStream stream) {
    Thread reader = new Thread(() -> {
      try (InputStream in = stream) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        myResult.complete(bytes.toString(StandardCharsets.UTF_8));
      }
      catch (IOException | RuntimeException e) {
        myResult.completeExceptionally(e);
      }
    }, "InputStreamConsumer");
    // Daemon, so a stream that never ends cannot keep the JVM running.
    reader.setDaemon(true);
    reader.start();
  }

  public static @NotNull InputStreamConsumer consume(@NotNull InputStream stream) {
    return new InputStreamConsumer(stream);
  }

  public @NotNull String wait4Result() throws IOException {
    try {
      return myResult.get();
    }
    catch (InterruptedException e) {
      // The interrupt flag is restored before the wait is reported as an IOException.
      Thread.currentThread().interrupt();
      throw new IOException(e);
    }
    catch (ExecutionException e) {
      // An IOException from the read is rethrown as it is; any other failure is wrapped in a new
      // one.
      throw e.getCause() instanceof IOException io ? io : new IOException(e.getCause());
    }
  }
}
