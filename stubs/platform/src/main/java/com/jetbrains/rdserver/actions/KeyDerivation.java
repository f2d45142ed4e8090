// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.rdserver.actions;

/** Second source of string-table keys; like {@link ActionKeyProvider}, it refuses outside the host. */
public final class KeyDerivation {
  private KeyDerivation() {
  }

  public static KeyDerivation create(long seed, long salt, Object context) {
    return new KeyDerivation();
  }

  public long derive(long id) {
    throw new UnsupportedOperationException("String-table keys are derived by the host only");
  }
}
