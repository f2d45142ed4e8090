// Stand-in of the host's API, written from this project's callers.
package org.jetbrains.concurrency;

import java.util.function.Consumer;

/** A result that arrives later; handlers run when it succeeds or fails. */
public interface Promise<T> {
  Promise<T> onSuccess(Consumer<? super T> handler);

  Promise<T> onError(Consumer<? super Throwable> handler);
}
