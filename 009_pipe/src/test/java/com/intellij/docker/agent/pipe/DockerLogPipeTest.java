/*
 * Drives DockerLogPipe against a Docker client made with java.lang.reflect.Proxy, whose log
 * command replays the given strings as stdout frames before it returns. A Recorder console writes
 * each call into myConsole as a string and keeps the last link's action, which the tests compare
 * and run.
 */
package com.intellij.docker.agent.pipe;

import com.github.dockerjava.api.DockerClient;
import com.github.dockerjava.api.async.ResultCallback;
import com.github.dockerjava.api.command.LogContainerCmd;
import com.github.dockerjava.api.model.Frame;
import com.github.dockerjava.api.model.StreamType;
import com.intellij.docker.agent.DockerAgentContext;
import com.intellij.docker.agent.DockerAgentLogProvider;
import com.intellij.docker.agent.terminal.communicator.ConsoleCommunicator;
import org.junit.jupiter.api.Test;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class DockerLogPipeTest {
  private final List<String> myConsole = new ArrayList<>();
  /**
   * The action of the most recent printHyperlink(text, action); running it acts as the user's
   * click.
   */
  private Runnable myLink;

  @Test
  void olderLinesHideBehindTheLinkUntilClicked() throws Exception {
    // Docker's log of container "c1", cut by the daemon in the middle of the third line
    DockerLogPipe pipe = follow(ZonedDateTime.parse("2024-05-01T10:00:02Z"),
                                "2024-05-01T10:00:01.000000001Z first\n2024-05-01T10:00:02Z second\n", "2024-05-01T10:00:03Z thi", "rd\n");

    // invoke's future completes with the pipe itself; since exec replays every frame before it
    // returns, the console already holds the output when get returns.
    assertSame(pipe, pipe.invoke().get());
    // The line stamped at the last timestamp and the older one are hidden behind a link; only the
    // later line prints, without its timestamp, and whole although two frames carried it.
    assertEquals(List.of("link:Show 200 lines above", "third\n"), myConsole);

    myConsole.clear();
    myLink.run();
    // Clicking clears the console, prints all three lines in order and scrolls to offset 0.
    assertEquals(List.of("clear", "first\n", "second\n", "third\n", "scroll:0"), myConsole);
  }

  @Test
  void withNoLastTimestampAFirstChunkWithoutOneWaitsForTheNext() throws Exception {
    follow(null, "starting\n", "2024-05-01T10:00:01Z ready\n").invoke().get();

    // With no last timestamp, the untimestamped first line is never printed; only the timestamped
    // line shows.
    assertEquals(List.of("ready\n"), myConsole);
  }

  /** A pipe following the log of container "c1" whose daemon sends the chunks, attached to the recording console. */
  private DockerLogPipe follow(ZonedDateTime lastTimestamp, String... frames) {
    DockerClient client = proxy(DockerClient.class, (method, args) -> {
      assertEquals("logContainerCmd", method);
      assertEquals("c1", args[0]);
      // A one-element array lets the lambda return the command proxy itself, which cannot be named
      // while it is being created.
      LogContainerCmd[] cmd = new LogContainerCmd[1];
      cmd[0] = proxy(LogContainerCmd.class, (m, a) -> {
        // Every call but exec returns the same command, so builder-style chains keep working.
        if (!m.equals("exec")) return cmd[0];
        @SuppressWarnings("unchecked") ResultCallback<Frame> callback = (ResultCallback<Frame>)a[0];
        callback.onStart(() -> { });
        for (String f : frames) callback.onNext(new Frame(StreamType.STDOUT, f.getBytes(StandardCharsets.UTF_8)));
        return callback;
      });
      return cmd[0];
    });
    DockerAgentLogProvider logger = new DockerAgentLogProvider(s -> { }, s -> { }, s -> { }, s -> { }, false);
    DockerLogPipe pipe = new DockerLogPipe(lastTimestamp, new DockerAgentContext(client, logger), "c1");
    pipe.attachCommunicator(new Recorder());
    return pipe;
  }

  private class Recorder implements ConsoleCommunicator {
    @Override public void print(String s) { myConsole.add(s); }
    @Override public void printHyperlink(String url) { myConsole.add("url:" + url); }
    @Override public void printHyperlink(String text, Runnable action) { myConsole.add("link:" + text); myLink = action; }
    @Override public void clear() { myConsole.add("clear"); }
    @Override public void scrollTo(int offset) { myConsole.add("scroll:" + offset); }
    @Override public void close() { myConsole.add("close"); }
  }

  interface Answer {
    Object answer(String method, Object[] args);
  }

  @SuppressWarnings("unchecked")
  private static <T> T proxy(Class<T> type, Answer answer) {
    return (T)Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, (p, m, a) -> answer.answer(m.getName(), a));
  }
}
