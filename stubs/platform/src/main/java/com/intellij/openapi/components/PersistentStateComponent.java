// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.components;

/** A service whose state the host saves with getState() and hands back through loadState(). */
public interface PersistentStateComponent<T> {
  T getState();

  void loadState(T state);

  /** Called once the service is set up and its first state is loaded. */
  default void initializeComponent() {
  }
}
