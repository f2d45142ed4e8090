// Stand-in of the host's API, written from this project's callers.
package org.intellij.plugins.intelliLang.inject;

import com.intellij.lang.Language;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.psi.PsiElement;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

public final class InjectorUtils {
  /** The data of the files injected into each host, per language, held while the host is reachable. */
  private static final Map<PsiElement, Map<Language, UserDataHolderBase>> INJECTED_FILE_DATA =
    Collections.synchronizedMap(new WeakHashMap<>());

  private InjectorUtils() {
  }

  /** Puts data on the file injected into the host for the language. */
  public static <T> void putInjectedFileUserData(PsiElement host, Language language, Key<T> key, T value) {
    INJECTED_FILE_DATA.computeIfAbsent(host, h -> new ConcurrentHashMap<>())
      .computeIfAbsent(language, l -> new UserDataHolderBase()).putUserData(key, value);
  }

  public static <T> T getInjectedFileUserData(PsiElement host, Language language, Key<T> key) {
    Map<Language, UserDataHolderBase> data = INJECTED_FILE_DATA.get(host);
    UserDataHolderBase holder = data == null ? null : data.get(language);
    return holder == null ? null : holder.getUserData(key);
  }
}
