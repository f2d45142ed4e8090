// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi;

import org.jetbrains.annotations.NotNull;

/** What a resolve step hands on to the next; the stand-in's state carries nothing. */
public final class ResolveState {
  private static final ResolveState INITIAL = new ResolveState();

  private ResolveState() {
  }

  public static @NotNull ResolveState initial() {
    return INITIAL;
  }
}
