// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi.util;

import com.intellij.openapi.project.Project;

/** Makes values that are computed again once one of their dependencies changed. */
public class CachedValuesManager {
  private static final CachedValuesManager INSTANCE = new CachedValuesManager();

  public static CachedValuesManager getManager(Project project) {
    // One manager serves every project here; the host keeps one per project.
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

  private static final java.util.Map<Class<?>, com.intellij.openapi.util.Key<CachedValue<?>>> KEYS = new java.util.concurrent.ConcurrentHashMap<>();

  /** The key under which the values of this kind of provider are cached. */
  @SuppressWarnings("unchecked")
  private static <T> com.intellij.openapi.util.Key<CachedValue<T>> keyOf(CachedValueProvider<T> provider) {
    return (com.intellij.openapi.util.Key<CachedValue<T>>)(com.intellij.openapi.util.Key<?>)
      KEYS.computeIfAbsent(provider.getClass(), c -> com.intellij.openapi.util.Key.create("cached value of " + c.getName()));
  }

  /** The value cached on the holder for this kind of provider, computed again once a dependency changed. */
  public <T> T getCachedValue(com.intellij.openapi.util.UserDataHolder holder, CachedValueProvider<T> provider) {
    return getCachedValue(holder, keyOf(provider), provider, false);
  }

  /** The value cached on the element for this kind of provider, computed again once a dependency changed. */
  public static <T> T getCachedValue(com.intellij.psi.PsiElement element, CachedValueProvider<T> provider) {
    return INSTANCE.getCachedValue(element, keyOf(provider), provider, false);
  }

  /** The same for a file, which is an element and a user data holder both. */
  public static <T> T getCachedValue(com.intellij.psi.PsiFile file, CachedValueProvider<T> provider) {
    return getCachedValue((com.intellij.psi.PsiElement)file, provider);
  }

  private static final java.util.Map<com.intellij.psi.PsiElement, java.util.Map<com.intellij.openapi.util.Key<?>, Object>> KEYED_VALUES =
    java.util.Collections.synchronizedMap(new java.util.WeakHashMap<>());

  /** The value cached on the element under the key, computed again once a dependency changed. */
  public <T> T getCachedValue(com.intellij.psi.PsiElement element, com.intellij.openapi.util.Key<CachedValue<T>> key,
                              CachedValueProvider<T> provider, boolean trackValue) {
    Object value;
    synchronized (KEYED_VALUES) {
      // Values sit in a weak map keyed by the element, not in its user data as in the host, so the
      // holder overloads under the same key do not share them.
      value = KEYED_VALUES.computeIfAbsent(element, e -> new java.util.HashMap<>()).computeIfAbsent(key, k -> createCachedValue(provider));
    }
    @SuppressWarnings("unchecked") CachedValue<T> cached = (CachedValue<T>)value;
    return cached.getValue();
  }

  /** A file is an element and a user data holder both: its value is kept in its user data. */
  public <T> T getCachedValue(com.intellij.psi.PsiFile file, com.intellij.openapi.util.Key<CachedValue<T>> key,
                              CachedValueProvider<T> provider, boolean trackValue) {
    return getCachedValue((com.intellij.openapi.util.UserDataHolder)file, key, provider, trackValue);
  }

  /** The value cached on the holder under the key, computed from the parameter again once a dependency changed. */
  public <T, P> T getParameterizedCachedValue(com.intellij.openapi.util.UserDataHolder holder,
                                              com.intellij.openapi.util.Key<ParameterizedCachedValue<T, P>> key,
                                              ParameterizedCachedValueProvider<T, P> provider, boolean trackValue, P parameter) {
    ParameterizedCachedValue<T, P> value;
    synchronized (holder) {
      value = holder.getUserData(key);
      if (value == null) {
        value = new ParameterizedCachedValue<>() {
          private CachedValueProvider.Result<T> myResult;
          private long myStamp;

          @Override
          public synchronized T getValue(P param) {
            if (myResult == null || myResult.getStamp() != myStamp) {
              myResult = provider.compute(param);
              myStamp = myResult.getStamp();
            }
            return myResult.getValue();
          }
        };
        holder.putUserData(key, value);
      }
    }
    return value.getValue(parameter);
  }

  /** The value cached on the holder under the key, computed again once a dependency changed. */
  public <T> T getCachedValue(com.intellij.openapi.util.UserDataHolder holder, com.intellij.openapi.util.Key<CachedValue<T>> key,
                              CachedValueProvider<T> provider, boolean trackValue) {
    CachedValue<T> value;
    synchronized (holder) {
      value = holder.getUserData(key);
      if (value == null) {
        value = createCachedValue(provider);
        holder.putUserData(key, value);
      }
    }
    return value.getValue();
  }
}
