// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.progress.util;

import com.intellij.openapi.wm.ex.ProgressIndicatorEx;

import java.util.ArrayList;
import java.util.List;

/** A progress indicator that cancels its state delegates when cancelled. */
public class AbstractProgressIndicatorExBase implements ProgressIndicatorEx {
  private final List<ProgressIndicatorEx> myDelegates = new ArrayList<>();
  private volatile boolean myCanceled;

  @Override
  public void cancel() {
    myCanceled = true;
    List<ProgressIndicatorEx> delegates;
    synchronized (myDelegates) {
      delegates = new ArrayList<>(myDelegates);
    }
    delegates.forEach(ProgressIndicatorEx::cancel);
  }

  @Override
  public boolean isCanceled() {
    return myCanceled;
  }

  @Override
  public void addStateDelegate(ProgressIndicatorEx delegate) {
    synchronized (myDelegates) {
      myDelegates.add(delegate);
    }
  }
}
