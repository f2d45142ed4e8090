// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.script.generator;

import com.intellij.database.util.Version;
import org.jetbrains.annotations.Nullable;

/** What a script generator can do for an engine. */
public final class ScriptingCapabilities {
  private ScriptingCapabilities() {
  }

  /** A capability that may depend on the server's version; this one has the same value for every version. */
  public static final class VersionedCapability<T> {
    private final T myValue;

    public VersionedCapability(T value) {
      myValue = value;
    }

    public T get(@Nullable Version version) {
      return myValue;
    }
  }
}
