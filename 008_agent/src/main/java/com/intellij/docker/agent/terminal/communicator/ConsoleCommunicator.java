package com.intellij.docker.agent.terminal.communicator;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

/**
 * The console side of a pipe: what the pipe prints, and the links it offers, go through here.
 */
public interface ConsoleCommunicator {
  void print(@NotNull String s);

  void printHyperlink(@NotNull String url);

  /**
   * A link that runs the action when clicked, rather than opening a URL.
   */
  void printHyperlink(@Nls @NotNull String text, @NotNull Runnable action);

  void clear();

  /**
   * Offset 0 is the start of the console text.
   */
  void scrollTo(int offset);

  void close();
}
