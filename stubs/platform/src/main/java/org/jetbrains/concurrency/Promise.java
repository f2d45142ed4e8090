// Stand-in of the host's API, written from this project's callers.
package org.jetbrains.concurrency;

import java.util.function.Consumer;

/** A result that arrives later; handlers run when it succeeds or fails. */
public interface Promise<T> {
  Promise<T> onSuccess(Consumer<? super T> handler);

  Promise<T> onError(Consumer<? super Throwable> handler);

  /**
   * Waits for the result at most the given time; a failure is thrown as an {@link java.util.concurrent.ExecutionException}
   * with its cause, and a result that does not come in time as a {@link java.util.concurrent.TimeoutException}.
   */
  default T blockingGet(int timeout, java.util.concurrent.TimeUnit timeUnit)
    throws java.util.concurrent.TimeoutException, java.util.concurrent.ExecutionException {
    java.util.concurrent.CompletableFuture<T> future = new java.util.concurrent.CompletableFuture<>();
    onSuccess(future::complete);
    onError(future::completeExceptionally);
    try {
      return future.get(timeout, timeUnit);
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      throw new java.util.concurrent.ExecutionException(e);
    }
  }
}
