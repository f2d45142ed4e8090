// Stand-in of the host's API, written from this project's callers.
package com.intellij.execution.configurations;

/** A run configuration that runs another one, its peer. */
public interface WrappingRunConfiguration<T extends RunConfiguration> {
  T getPeer();

  /** The profile itself, or the innermost peer of a wrapping one. */
  static RunProfile unwrapRunProfile(RunProfile profile) {
    while (profile instanceof WrappingRunConfiguration) {
      profile = ((WrappingRunConfiguration<?>)profile).getPeer();
    }
    return profile;
  }
}
