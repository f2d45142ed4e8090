// Stand-in of the host's API, written from this project's callers.
package com.intellij.execution;

import com.intellij.openapi.util.Key;

/** A step that runs before a run configuration starts, made by the provider known by the id. */
public abstract class BeforeRunTask<T extends BeforeRunTask<T>> {
  private final Key<T> myProviderId;
  private boolean myEnabled = true;

  protected BeforeRunTask(Key<T> providerId) {
    myProviderId = providerId;
  }

  public final Key<T> getProviderId() {
    return myProviderId;
  }

  public boolean isEnabled() {
    return myEnabled;
  }

  public void setEnabled(boolean enabled) {
    myEnabled = enabled;
  }
}
