// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi.util;

import com.intellij.openapi.util.ModificationTracker;

import java.util.List;

/** Computes a value together with the trackers whose change makes it stale. */
@FunctionalInterface
public interface CachedValueProvider<T> {
  Result<T> compute();

  final class Result<T> {
    private final T myValue;
    private final List<Object> myDependencies;

    public Result(T value, Object... dependencies) {
      myValue = value;
      myDependencies = List.of(dependencies);
    }

    public static <T> Result<T> create(T value, Object... dependencies) {
      return new Result<>(value, dependencies);
    }

    public static <T> Result<T> createSingleDependency(T value, Object dependency) {
      return new Result<>(value, dependency);
    }

    public T getValue() {
      return myValue;
    }

    /** The sum of the dependencies' modification counts (a PSI element's is that of any PSI); a change of any of them changes it. */
    long getStamp() {
      long stamp = 0;
      for (Object dependency : myDependencies) {
        // Other dependencies, such as documents, add nothing here, though the host tracks them.
        if (dependency instanceof ModificationTracker) stamp += ((ModificationTracker)dependency).getModificationCount();
        else if (dependency instanceof com.intellij.psi.PsiElement) stamp += PsiModificationTracker.MODIFICATION_COUNT.getModificationCount();
      }
      return stamp;
    }
  }
}
