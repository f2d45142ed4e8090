// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.console.session;

import com.intellij.database.datagrid.DataAuditor;
import com.intellij.database.datagrid.DataRequest;
import com.intellij.database.model.DasDataSource;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.UserDataHolderBase;
import org.jetbrains.annotations.NotNull;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A connection session to a data source that consoles share; it has a log of its own from the start. */
public class DatabaseSession extends UserDataHolderBase implements Disposable {
  private final DasDataSource myTarget;
  private final MessageBus myMessageBus = new MessageBus();

  public DatabaseSession(@NotNull DasDataSource target) {
    myTarget = target;
    DatabaseLogViewService.createView(this);
  }

  /** The data source the session connects to. */
  public @NotNull DasDataSource getTarget() {
    return myTarget;
  }

  public @NotNull MessageBus getMessageBus() {
    return myMessageBus;
  }

  @Override
  public void dispose() {
  }

  /** Tells the session's auditors about its requests. */
  public static final class MessageBus {
    private final List<DataAuditor> myAuditors = new CopyOnWriteArrayList<>();

    /** The auditor hears the requests from now on; one that is disposable until it is disposed. */
    public void addAuditor(@NotNull DataAuditor auditor) {
      myAuditors.add(auditor);
      if (auditor instanceof Disposable disposable) Disposer.register(disposable, () -> myAuditors.remove(auditor));
    }

    public @NotNull List<DataAuditor> getAuditors() {
      return List.copyOf(myAuditors);
    }

    public void fireRequestStarted(@NotNull DataRequest.Context context) {
      for (DataAuditor auditor : myAuditors) auditor.requestStarted(context);
    }

    public void fireRequestFinished(@NotNull DataRequest.Context context) {
      for (DataAuditor auditor : myAuditors) auditor.requestFinished(context);
    }
  }
}
