// Stand-in of the host's API, written from this project's callers.
package com.intellij.execution.process;

import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Splits process output at its ANSI escape sequences. The stand-in keeps no colours: the escapes are
 * dropped and each piece between them comes with the output type it was printed with.
 */
public class AnsiEscapeDecoder {
  private static final Pattern ESCAPE = Pattern.compile("\u001B\\[[0-9;?]*[A-Za-z]");

  public void escapeText(String text, Key outputType, ColoredTextAcceptor acceptor) {
    List<Pair<String, Key>> chunks = new ArrayList<>();
    Matcher matcher = ESCAPE.matcher(text);
    int start = 0;
    while (matcher.find()) {
      if (matcher.start() > start) chunks.add(Pair.create(text.substring(start, matcher.start()), outputType));
      start = matcher.end();
    }
    if (start < text.length()) chunks.add(Pair.create(text.substring(start), outputType));
    if (acceptor instanceof ColoredChunksAcceptor) {
      ((ColoredChunksAcceptor)acceptor).coloredChunksAvailable(chunks);
    }
    else {
      for (Pair<String, Key> chunk : chunks) acceptor.coloredTextAvailable(chunk.first, chunk.second);
    }
  }

  public interface ColoredTextAcceptor {
    void coloredTextAvailable(String text, Key attributes);
  }

  /** Takes all pieces of one output at once. */
  public interface ColoredChunksAcceptor extends ColoredTextAcceptor {
    void coloredChunksAvailable(List<Pair<String, Key>> chunks);
  }
}
