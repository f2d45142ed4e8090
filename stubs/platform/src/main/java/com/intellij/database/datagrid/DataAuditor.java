// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.datagrid;

import org.jetbrains.annotations.NotNull;

/** Hears each request of a session start and finish. */
public interface DataAuditor {
  void requestStarted(@NotNull DataRequest.Context context);

  void requestFinished(@NotNull DataRequest.Context context);

  /** An auditor that hears nothing until a method is overridden. */
  class Adapter implements DataAuditor {
    @Override
    public void requestStarted(@NotNull DataRequest.Context context) {
    }

    @Override
    public void requestFinished(@NotNull DataRequest.Context context) {
    }
  }
}
