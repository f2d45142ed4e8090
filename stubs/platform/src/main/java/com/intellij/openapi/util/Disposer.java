// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.util;

import com.intellij.openapi.Disposable;

import java.util.*;

/** Keeps the parent-child tree of disposables; disposing a parent disposes its children first. */
public final class Disposer {
  private static final Map<Disposable, List<Disposable>> CHILDREN = new IdentityHashMap<>();
  private static final Set<Disposable> DISPOSED = Collections.newSetFromMap(new WeakHashMap<>());

  private Disposer() {
  }

  /** A new disposable of its own (a lambda without captures would be one shared instance). */
  public static Disposable newDisposable() {
    return new Disposable() {
      @Override
      public void dispose() {
      }
    };
  }

  public static synchronized void register(Disposable parent, Disposable child) {
    CHILDREN.computeIfAbsent(parent, p -> new ArrayList<>()).add(child);
  }

  public static synchronized boolean isDisposed(Disposable disposable) {
    return DISPOSED.contains(disposable);
  }

  public static void dispose(Disposable disposable) {
    List<Disposable> children;
    synchronized (Disposer.class) {
      if (!DISPOSED.add(disposable)) return;
      children = CHILDREN.remove(disposable);
    }
    if (children != null) {
      for (int i = children.size() - 1; i >= 0; i--) dispose(children.get(i));
    }
    disposable.dispose();
  }

  /** A new disposable disposed with the parent; the name tells it apart in logs. */
  public static Disposable newDisposable(Disposable parentDisposable, String debugName) {
    Disposable disposable = new Disposable() {
      @Override
      public void dispose() {
      }

      @Override
      public String toString() {
        return debugName;
      }
    };
    register(parentDisposable, disposable);
    return disposable;
  }
}
