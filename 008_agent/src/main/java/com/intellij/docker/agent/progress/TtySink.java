package com.intellij.docker.agent.progress;

/**
 * Where the output of an image build is written, as a terminal shows it.
 */
public interface TtySink {
  void print(String text);
}
