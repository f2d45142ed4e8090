// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.extensions;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;
import org.jetbrains.annotations.NotNull;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** Name of an extension point; the stand-in host keeps the registered extensions per name. */
public final class ExtensionPointName<T> {
  private static final Map<String, List<Object>> EXTENSIONS = new ConcurrentHashMap<>();
  private static final Map<String, List<ExtensionPointListener<?>>> LISTENERS = new ConcurrentHashMap<>();

  private final String myName;

  public ExtensionPointName(@NotNull String name) {
    myName = name;
  }

  public @NotNull String getName() {
    return myName;
  }

  public @NotNull List<T> getExtensionList() {
    return getPoint().getExtensionList();
  }

  @SuppressWarnings("unchecked")
  public @NotNull ExtensionPoint<T> getPoint() {
    List<Object> extensions = EXTENSIONS.computeIfAbsent(myName, name -> new CopyOnWriteArrayList<>());
    return new ExtensionPoint<>() {
      @Override
      public @NotNull List<T> getExtensionList() {
        return List.copyOf((List<T>)extensions);
      }

      @Override
      public void registerExtension(@NotNull T extension, @NotNull Disposable parentDisposable) {
        extensions.add(extension);
        for (ExtensionPointListener<T> listener : listeners()) listener.extensionAdded(extension, null);
        Disposer.register(parentDisposable, () -> {
          extensions.remove(extension);
          for (ExtensionPointListener<T> listener : listeners()) listener.extensionRemoved(extension, null);
        });
      }
    };
  }

  /** Tells the listener of extensions added and removed until the disposable is disposed. */
  public void addExtensionPointListener(@NotNull ExtensionPointListener<T> listener, @NotNull Disposable parentDisposable) {
    List<ExtensionPointListener<?>> listeners = LISTENERS.computeIfAbsent(myName, name -> new CopyOnWriteArrayList<>());
    listeners.add(listener);
    Disposer.register(parentDisposable, () -> listeners.remove(listener));
  }

  @SuppressWarnings("unchecked")
  private List<ExtensionPointListener<T>> listeners() {
    return (List<ExtensionPointListener<T>>)(List<?>)LISTENERS.getOrDefault(myName, List.of());
  }

  @Override
  public String toString() {
    return myName;
  }

  /** The first extension the predicate accepts; an extension whose test throws is logged and skipped. */
  public @org.jetbrains.annotations.Nullable T findFirstSafe(@NotNull java.util.function.Predicate<? super T> predicate) {
    for (T extension : getExtensionList()) {
      try {
        if (predicate.test(extension)) return extension;
      }
      catch (RuntimeException e) {
        com.intellij.openapi.diagnostic.Logger.getInstance(ExtensionPointName.class).error(String.valueOf(extension), e);
      }
    }
    return null;
  }
}
