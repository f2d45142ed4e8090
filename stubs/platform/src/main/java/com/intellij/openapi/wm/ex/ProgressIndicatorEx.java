// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.wm.ex;

import com.intellij.openapi.progress.ProgressIndicator;

/** A progress indicator that passes its state changes on to delegates. */
public interface ProgressIndicatorEx extends ProgressIndicator {
  void addStateDelegate(ProgressIndicatorEx delegate);
}
