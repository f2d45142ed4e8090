// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.extensions;

import com.intellij.openapi.Disposable;
import org.jetbrains.annotations.NotNull;

import java.util.List;

/** Name of an extension point; its extensions are those of the point of that name in the stand-in host's area. */
public final class ExtensionPointName<T> {
  private final String myName;

  public ExtensionPointName(@NotNull String name) {
    myName = name;
  }

  public @NotNull String getName() {
    return myName;
  }

  /** The extensions, as {@link #getExtensionList()}. */
  public @NotNull List<T> getExtensions() {
    // A List in this stub; the platform's getExtensions() gives an array.
    return getExtensionList();
  }

  public @NotNull List<T> getExtensionList() {
    return getPoint().getExtensionList();
  }

  public @NotNull ExtensionPoint<T> getPoint() {
    return Extensions.getRootArea().getExtensionPoint(myName);
  }

  /** Tells the listener of extensions added and removed until the disposable is disposed. */
  public void addExtensionPointListener(@NotNull ExtensionPointListener<T> listener, @NotNull Disposable parentDisposable) {
    Extensions.getRootArea().<T>getExtensionPoint(myName).addExtensionPointListener(listener, parentDisposable);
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

  /**
   * The extensions for a project: those of a project-level point made for it ({@code area="IDEA_PROJECT"}), else the
   * application's.
   */
  public @NotNull List<T> getExtensionList(@org.jetbrains.annotations.Nullable com.intellij.openapi.components.ComponentManager areaInstance) {
    if (areaInstance instanceof com.intellij.openapi.project.Project project) {
      List<T> extensions = com.intellij.ide.plugins.PluginManagerCore.getProjectExtensions(myName, project);
      if (extensions != null) return extensions;
    }
    return getExtensionList();
  }

  /** The extension of that class for the project; fails when none is registered. */
  public <V extends T> @NotNull V findExtensionOrFail(@NotNull Class<V> instanceOf,
                                                      @org.jetbrains.annotations.Nullable com.intellij.openapi.components.ComponentManager areaInstance) {
    for (T extension : getExtensionList(areaInstance)) {
      if (instanceOf.isInstance(extension)) return instanceOf.cast(extension);
    }
    throw new IllegalArgumentException("No extension of " + instanceOf.getName() + " is registered for " + myName);
  }

  public @NotNull java.util.stream.Stream<T> extensions() {
    return getExtensionList().stream();
  }

  /** The extensions of the point in the area of the project (one area for all in the stand-in host). */
  public @NotNull List<T> getExtensions(@org.jetbrains.annotations.Nullable com.intellij.openapi.components.ComponentManager areaInstance) {
    return getExtensionList(areaInstance);
  }
}
