// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.application;

import com.intellij.openapi.project.Project;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

/** A read action run in the background; its result goes to the UI thread's consumer. */
public final class NonBlockingReadAction<T> {
  private final Callable<? extends T> myComputation;
  private Consumer<? super T> myUiConsumer;

  NonBlockingReadAction(Callable<? extends T> computation) {
    myComputation = computation;
  }

  /** Waits for indexes; the stand-in host is always in smart mode. */
  public NonBlockingReadAction<T> inSmartMode(Project project) {
    return this;
  }

  /**
   * The modality is ignored here; the consumer always goes through plain invokeLater.
   */
  public NonBlockingReadAction<T> finishOnUiThread(ModalityState modality, Consumer<? super T> uiThreadAction) {
    myUiConsumer = uiThreadAction;
    return this;
  }

  public CompletableFuture<T> submit(Executor backgroundThreadExecutor) {
    // Never restarted or cancelled by a write action, unlike the platform's non-blocking reads.
    return CompletableFuture.supplyAsync(() -> {
      T[] result = newArray();
      ApplicationManager.getApplication().runReadAction(() -> {
        try {
          result[0] = myComputation.call();
        }
        catch (Exception e) {
          throw new RuntimeException(e);
        }
      });
      if (myUiConsumer != null) ApplicationManager.getApplication().invokeLater(() -> myUiConsumer.accept(result[0]));
      return result[0];
    }, backgroundThreadExecutor);
  }

  @SuppressWarnings("unchecked")
  private T[] newArray() {
    return (T[])new Object[1];
  }

  /** Cancels the action once the disposable is disposed; the stand-in's synchronous runs end before that. */
  public NonBlockingReadAction<T> expireWith(com.intellij.openapi.Disposable parentDisposable) {
    return this;
  }

  /** Runs the computation in a read action on this thread and returns its result. */
  public T executeSynchronously() {
    T[] result = newArray();
    ApplicationManager.getApplication().runReadAction(() -> {
      try {
        result[0] = myComputation.call();
      }
      catch (RuntimeException e) {
        throw e;
      }
      catch (Exception e) {
        throw new RuntimeException(e);
      }
    });
    return result[0];
  }
}
