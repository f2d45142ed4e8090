// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.util.KeyedLazyInstance;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

/**
 * The extensions of a language extension point ({@code <lang.foldingBuilder language="X" implementationClass="…"/>}):
 * those registered for the language's id, then those for {@code any}.
 */
public class LanguageExtension<T> {
  /** The key under which an extension serves every language. */
  public static final String ANY_LANGUAGE = "any";

  private final ExtensionPointName<KeyedLazyInstance<T>> myPointName;

  public LanguageExtension(@NotNull String epName) {
    myPointName = new ExtensionPointName<>(epName);
  }

  public @NotNull String getName() {
    return myPointName.getName();
  }

  public T forLanguage(@NotNull Language language) {
    List<T> extensions = allForLanguage(language);
    return extensions.isEmpty() ? null : extensions.get(0);
  }

  /** The one extension for the language, or null when there is none. */
  public T findSingle(@NotNull Language language) {
    return forLanguage(language);
  }

  public @NotNull List<T> allForLanguage(@NotNull Language language) {
    List<T> result = new ArrayList<>();
    // Only the language's own id and any are searched here; the platform also tries a dialect's
    // base languages.
    for (String key : new String[]{language.getID(), ANY_LANGUAGE}) {
      for (KeyedLazyInstance<T> bean : myPointName.getExtensionList()) {
        if (!key.equals(bean.getKey())) continue;
        T instance = bean.getInstance();
        if (instance != null && !result.contains(instance)) result.add(instance);
      }
    }
    return result;
  }
}
