// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi.util;

import com.intellij.openapi.project.Project;

/** Makes values that are computed again once one of their dependencies changed. */
public class CachedValuesManager {
  private static final CachedValuesManager INSTANCE = new CachedValuesManager();

  public static CachedValuesManager getManager(Project project) {
    return INSTANCE;
  }

  public <T> CachedValue<T> createCachedValue(CachedValueProvider<T> provider) {
    return new CachedValue<>() {
      private CachedValueProvider.Result<T> myResult;
      private long myStamp;

      @Override
      public synchronized T getValue() {
        if (myResult == null || myResult.getStamp() != myStamp) {
          myResult = provider.compute();
          myStamp = myResult.getStamp();
        }
        return myResult.getValue();
      }
    };
  }

  /** A cached value; the stand-in keeps no track of values that depend on themselves, so the flag changes nothing. */
  public <T> CachedValue<T> createCachedValue(CachedValueProvider<T> provider, boolean trackValue) {
    return createCachedValue(provider);
  }
}
