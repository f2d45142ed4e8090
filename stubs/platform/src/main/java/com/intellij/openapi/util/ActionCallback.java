// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.util;

import java.util.ArrayList;
import java.util.List;

/** The result of an operation that may finish later; done-callbacks run once it is done. */
public class ActionCallback {
  private final List<Runnable> myWhenDone = new ArrayList<>();
  private boolean myDone;

  public synchronized ActionCallback doWhenDone(Runnable runnable) {
    if (myDone) runnable.run();
    else myWhenDone.add(runnable);
    return this;
  }

  public ActionCallback setDone() {
    List<Runnable> toRun;
    synchronized (this) {
      if (myDone) return this;
      myDone = true;
      toRun = new ArrayList<>(myWhenDone);
      myWhenDone.clear();
    }
    toRun.forEach(Runnable::run);
    return this;
  }
}
