// Stand-in of the host's API, written from this project's callers.
package org.jetbrains.concurrency;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

/** A promise completed later with a result or an error. */
public class AsyncPromise<T> {
  private final CompletableFuture<T> myFuture = new CompletableFuture<>();

  public boolean setResult(T result) {
    return myFuture.complete(result);
  }

  public boolean setError(Throwable error) {
    return myFuture.completeExceptionally(error);
  }

  public boolean isDone() {
    return myFuture.isDone();
  }

  public T blockingGet() throws ExecutionException, InterruptedException {
    return myFuture.get();
  }
}
