// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi.util;

import com.intellij.util.messages.Topic;

public interface PsiModificationTracker extends com.intellij.openapi.util.ModificationTracker {
  Topic<Listener> TOPIC = new Topic<>("modification tracker", Listener.class);

  long getModificationCount();

  @FunctionalInterface
  interface Listener {
    void modificationCountChanged();
  }
}
