/*
 * Checks how the error helpers pick a text from an exception and in which order a console pipe
 * closes.
 */
package com.intellij.docker.agent;

import com.intellij.docker.agent.terminal.communicator.ConsoleCommunicator;
import com.intellij.docker.agent.terminal.pipe.DockerConsolePipe;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class DockerAgentPiecesTest {
  @Test
  void errorTextIsTakenFromTheJsonBodyThenMessageThenClass() {
    // A status prefix comes before a JSON body: both helpers are expected to return the body's
    // message field, not the full exception text.
    RuntimeException api = new RuntimeException("Status 404: {\"message\":\"No such image: app:1\"}\n");
    assertEquals("No such image: app:1", DockerErrorUtilKt.extractDockerErrorMessage(api));
    assertEquals("No such image: app:1", DockerErrorUtilKt.dockerUserFriendlyMessage(api));

    // With no JSON body, extraction gives null and the friendly text falls back to the exception
    // message, then to the class name when there is none.
    assertNull(DockerErrorUtilKt.extractDockerErrorMessage(new RuntimeException("plain failure")));
    assertEquals("plain failure", DockerErrorUtilKt.dockerUserFriendlyMessage(new RuntimeException("plain failure")));
    assertEquals(IllegalStateException.class.getName(), DockerErrorUtilKt.dockerUserFriendlyMessage(new IllegalStateException()));
  }

  @Test
  void consolePipeClosesItsConsoleFirst() {
    DockerConsolePipe pipe = new DockerConsolePipe();
    List<Boolean> closedSeenByConsole = new ArrayList<>();
    pipe.attachCommunicator(new ConsoleCommunicator() {
      @Override public void print(String s) { }
      @Override public void printHyperlink(String url) { }
      @Override public void printHyperlink(String text, Runnable action) { }
      @Override public void clear() { }
      @Override public void scrollTo(int offset) { }
      // Records isClosed at the moment the console is closed; one false entry means the console
      // was closed once, and before the pipe reported itself closed.
      @Override public void close() { closedSeenByConsole.add(pipe.isClosed()); }
    });
    assertFalse(pipe.isClosed());
    pipe.close();
    assertTrue(pipe.isClosed());
    assertEquals(List.of(false), closedSeenByConsole);
  }
}
