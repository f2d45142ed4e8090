// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.model.properties;

import org.jetbrains.annotations.NotNull;

import java.util.Objects;

/** An error the server reported in the source of an object: its offset in the source and its message. */
public final class SourceError {
  public final int offset;
  public final @NotNull String message;

  public SourceError(int offset, @NotNull String message) {
    this.offset = offset;
    this.message = message;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof SourceError e && e.offset == offset && e.message.equals(message);
  }

  @Override
  public int hashCode() {
    return Objects.hash(offset, message);
  }

  @Override
  public String toString() {
    return offset + ":" + message;
  }
}
