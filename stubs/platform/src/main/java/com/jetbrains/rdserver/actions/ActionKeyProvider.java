// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.rdserver.actions;

/**
 * Source of the keys of the encrypted string tables. The host's key derivation is not rebuilt:
 * every derivation refuses, so the classes that need a key cannot be initialised outside the host.
 */
public final class ActionKeyProvider {
  private ActionKeyProvider() {
  }

  public static ActionKeyProvider create(long seed, long salt, Object context) {
    return new ActionKeyProvider();
  }

  public static ActionKeyProvider of(long seed, long salt, Object context) {
    return create(seed, salt, context);
  }

  public static ActionKeyProvider obtain(long seed, long salt, Object context) {
    return create(seed, salt, context);
  }

  public long derive(long id) {
    throw new UnsupportedOperationException("String-table keys are derived by the host only");
  }

  public long deriveKey(long id) {
    return derive(id);
  }

  public long keyFor(long id) {
    return derive(id);
  }
}
