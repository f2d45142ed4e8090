// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi.util;

import com.intellij.util.messages.Topic;

public interface PsiModificationTracker extends com.intellij.openapi.util.ModificationTracker {
  Topic<Listener> TOPIC = new Topic<>("modification tracker", Listener.class);

  /**
   * The tracker of any change of PSI, in any project: each project's PSI manager counts its changes here too. It is
   * also the key that names this dependency, as the host's callers take it.
   */
  ModificationCountKey MODIFICATION_COUNT = new ModificationCountKey();

  long getModificationCount();

  @FunctionalInterface
  interface Listener {
    void modificationCountChanged();
  }

  /** The key of the dependency on any change of PSI, which counts those changes. */
  final class ModificationCountKey extends com.intellij.openapi.util.Key<Object> implements PsiModificationTracker {
    private ModificationCountKey() {
      super("MODIFICATION_COUNT");
    }

    @Override
    public long getModificationCount() {
      return AnyPsiChange.TRACKER.getModificationCount();
    }
  }

  /** The count of changes of any project's PSI. */
  final class AnyPsiChange {
    public static final com.intellij.openapi.util.SimpleModificationTracker TRACKER = new com.intellij.openapi.util.SimpleModificationTracker();

    private AnyPsiChange() {
    }
  }
}
