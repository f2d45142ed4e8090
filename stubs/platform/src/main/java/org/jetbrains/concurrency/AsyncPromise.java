// Stand-in of the host's API, written from this project's callers.
package org.jetbrains.concurrency;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

/** A promise completed later with a result or an error. */
public class AsyncPromise<T> implements Promise<T> {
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

  @Override
  public Promise<T> onSuccess(java.util.function.Consumer<? super T> handler) {
    // The handler runs only when the result is set normally. An exception thrown by the handler
    // goes into the discarded dependent stage and is never reported.
    myFuture.thenAccept(handler);
    return this;
  }

  @Override
  public Promise<T> onError(java.util.function.Consumer<? super Throwable> handler) {
    myFuture.whenComplete((result, error) -> {
      if (error != null) handler.accept(error instanceof java.util.concurrent.CompletionException ? error.getCause() : error);
    });
    return this;
  }
}
