package com.jetbrains.php.remote.docker.compose;

import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Removes the prefix "docker compose up" puts before each output line of a container, e.g.
 * "php_1  | " or "project-php-1  | ", and hands the rest of the output on. The prefix may come split
 * over several chunks (compose colours it apart), so the start of a line is held back until it is
 * known whether it is a prefix.
 */
public class PhpDockerComposePrefixProcessor {
  private final Pattern myPrefix;
  private final BiConsumer<String, Key> myConsumer;
  /**
   * Held pieces keep their output key, so text handed on later keeps its stream.
   */
  private final List<Pair<String, Key>> myLineStart = new ArrayList<>();
  private boolean myAtLineStart = true;

  /**
   * With a service name only that service's prefix is removed; with none, any container's.
   */
  public PhpDockerComposePrefixProcessor(@Nullable String composeServiceName, @NotNull BiConsumer<String, Key> consumer) {
    // For service "php" the pattern matches "php_1  | " and "project-php-1  | " but not "web_1  |
    // ". Quoting keeps dots in the service name literal.
    String service = composeServiceName == null ? "[\\w.-]+" : "(?:[\\w.-]*[-_])?" + Pattern.quote(composeServiceName);
    myPrefix = Pattern.compile(service + "[-_]\\d+ *\\| ?");
    myConsumer = consumer;
  }

  public void accept(@NotNull List<Pair<String, Key>> chunks) {
    for (Pair<String, Key> chunk : chunks) {
      accept(chunk.first, chunk.second);
    }
  }

  private void accept(@NotNull String text, @NotNull Key key) {
    int start = 0;
    while (start < text.length()) {
      int newline = text.indexOf('\n', start);
      // Each piece ends after its newline, or at the end of the chunk, so held text never spans
      // two lines.
      int end = newline < 0 ? text.length() : newline + 1;
      String piece = text.substring(start, end);
      if (myAtLineStart) {
        myLineStart.add(Pair.create(piece, key));
        Matcher matcher = myPrefix.matcher(heldText());
        boolean prefix = matcher.lookingAt();
        // while more text of the line could still change the answer, the start stays held
        if (newline >= 0 || !matcher.hitEnd()) {
          // Without a prefix, the held text is handed on unchanged.
          flushLineStart(prefix ? matcher.end() : 0);
        }
      }
      else {
        myConsumer.accept(piece, key);
      }
      // Only a newline starts a new line. Held text not yet flushed keeps myAtLineStart true, so
      // the next chunk joins it.
      if (newline >= 0) myAtLineStart = true;
      start = end;
    }
  }

  private String heldText() {
    StringBuilder result = new StringBuilder();
    for (Pair<String, Key> chunk : myLineStart) result.append(chunk.first);
    return result.toString();
  }

  /**
   * Hands on the held start of the line without its first characters.
   */
  private void flushLineStart(int skip) {
    for (Pair<String, Key> chunk : myLineStart) {
      String text = chunk.first;
      // The skip may span several held pieces. With pieces "php_1" and "  | hi" and skip 9, the
      // first is dropped whole and the second loses 4 characters, giving "hi".
      int cut = Math.min(skip, text.length());
      skip -= cut;
      // Pieces cut away entirely are not handed on as empty text.
      if (cut < text.length()) myConsumer.accept(text.substring(cut), chunk.second);
    }
    myLineStart.clear();
    // The rest of the line goes straight through until its newline.
    myAtLineStart = false;
  }
}
