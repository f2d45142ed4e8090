// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.extensions.impl;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.extensions.ExtensionPoint;
import com.intellij.openapi.extensions.ExtensionPointListener;
import com.intellij.openapi.extensions.PluginDescriptor;
import com.intellij.openapi.util.Disposer;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One extension point of the stand-in host: its declaration (an {@code <extensionPoint>} of a loaded descriptor; none
 * while nobody declared the name) and its extensions. Those a descriptor registers are created on first request, as the
 * host does; one whose creation fails is logged and left out. Extensions registered by hand stay until their disposable
 * is disposed.
 */
public final class ExtensionPointImpl<T> implements ExtensionPoint<T> {
  private static final Logger LOG = Logger.getInstance(ExtensionPointImpl.class);

  /**
   * What an {@code <extensionPoint>} declares: an interface its extensions implement, or a bean class they fill, with
   * the interface each class-naming attribute of the bean must implement ({@code <with attribute implements/>}).
   */
  public record Declaration(@NotNull String pluginId, String interfaceName, String beanClass, @NotNull Map<String, String> withImplements) {
  }

  private final String myName;
  private volatile Declaration myDeclaration;
  private final List<Adapter> myAdapters = new CopyOnWriteArrayList<>();
  private final List<ExtensionPointListener<T>> myListeners = new CopyOnWriteArrayList<>();

  public ExtensionPointImpl(@NotNull String name) {
    myName = name;
  }

  public @NotNull String getName() {
    return myName;
  }

  /** Null while no loaded descriptor declares this point. */
  public Declaration getDeclaration() {
    return myDeclaration;
  }

  public void setDeclaration(@NotNull Declaration declaration) {
    myDeclaration = declaration;
  }

  /**
   * Registers an extension of a loaded descriptor, created by {@code creator} when the point is first asked; returns
   * what gives the same instance, or throws what its creation threw.
   */
  public @NotNull Callable<T> registerLoaded(@NotNull Callable<? extends T> creator, PluginDescriptor plugin) {
    Adapter adapter = new Adapter(creator, plugin, null);
    myAdapters.add(adapter);
    return () -> {
      T instance = adapter.create();
      if (adapter.myFailure != null) throw new IllegalStateException(adapter.myFailure.toString(), adapter.myFailure);
      return instance;
    };
  }

  @Override
  public @NotNull List<T> getExtensionList() {
    List<T> result = new ArrayList<>(myAdapters.size());
    for (Adapter adapter : myAdapters) {
      T extension = adapter.create();
      if (extension != null) result.add(extension);
      else if (adapter.myFailure != null && !adapter.myLogged) {
        adapter.myLogged = true;
        LOG.error("Cannot create an extension of " + myName + (adapter.myPlugin == null ? "" : " (plug-in " + adapter.myPlugin.getPluginId() + ")"),
                  adapter.myFailure);
      }
    }
    // Built anew on every call; the platform caches the list until the extensions change.
    return List.copyOf(result);
  }

  @Override
  public void registerExtension(@NotNull T extension, @NotNull Disposable parentDisposable) {
    Adapter adapter = new Adapter(() -> extension, null, extension);
    myAdapters.add(adapter);
    for (ExtensionPointListener<T> listener : myListeners) listener.extensionAdded(extension, null);
    Disposer.register(parentDisposable, () -> {
      myAdapters.remove(adapter);
      for (ExtensionPointListener<T> listener : myListeners) listener.extensionRemoved(extension, null);
    });
  }

  public void addExtensionPointListener(@NotNull ExtensionPointListener<T> listener, @NotNull Disposable parentDisposable) {
    myListeners.add(listener);
    Disposer.register(parentDisposable, () -> myListeners.remove(listener));
  }

  @Override
  public String toString() {
    return myName;
  }

  private final class Adapter {
    private final Callable<? extends T> myCreator;
    private final PluginDescriptor myPlugin;
    private volatile T myInstance;
    private volatile Throwable myFailure;
    private volatile boolean myLogged;

    Adapter(Callable<? extends T> creator, PluginDescriptor plugin, T instance) {
      myCreator = creator;
      myPlugin = plugin;
      myInstance = instance;
    }

    /** The instance, made on the first call; null once its making failed. */
    T create() {
      T instance = myInstance;
      if (instance != null || myFailure != null) return instance;
      synchronized (this) {
        if (myInstance == null && myFailure == null) {
          try {
            myInstance = myCreator.call();
          }
          catch (Throwable e) {
            myFailure = e;
          }
        }
        return myInstance;
      }
    }
  }
}
