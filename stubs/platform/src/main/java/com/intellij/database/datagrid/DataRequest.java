// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.datagrid;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A request to a database session: the statement to run, and whom it is run for (a console, an editor, a debugger). */
public class DataRequest {
  private final Owner myOwner;
  private final String mySql;

  public DataRequest(@NotNull Owner owner, @NotNull String sql) {
    myOwner = owner;
    mySql = sql;
  }

  public @NotNull Owner getOwner() {
    return myOwner;
  }

  public @NotNull String getSql() {
    return mySql;
  }

  /** Whom requests are run for. */
  public interface Owner {
  }

  /** An owner that runs requests of its own (a console, a debugger session). */
  public interface OwnerEx extends Owner {
  }

  /** A request while it runs: who runs it (its producer) and the errors it met. */
  public static class Context {
    private final Object myProducer;
    private final DataRequest myRequest;
    private final List<Throwable> myErrors = new ArrayList<>();

    public Context(@NotNull Object producer, @NotNull DataRequest request) {
      myProducer = producer;
      myRequest = request;
    }

    public @NotNull Object getProducer() {
      return myProducer;
    }

    public @NotNull DataRequest getRequest() {
      return myRequest;
    }

    /** Records an error of the request (the host shows it in the session's log), with the statement that met it. */
    public void reportException(@NotNull Throwable error, @Nullable String sql) {
      myErrors.add(error);
    }

    public @NotNull List<Throwable> getErrors() {
      return Collections.unmodifiableList(myErrors);
    }
  }
}
