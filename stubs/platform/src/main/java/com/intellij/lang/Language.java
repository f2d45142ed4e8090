// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang;

import org.jetbrains.annotations.NotNull;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class Language {
  private static final Map<String, Language> ourRegistry = new ConcurrentHashMap<>();
  public static final Language ANY = new Language("") { };
  private final String myId;

  protected Language(@NotNull String id) {
    myId = id;
    // A second language with the same id is silently ignored in this stub and the first one stays
    // registered, whereas the platform reports the conflict.
    ourRegistry.putIfAbsent(id, this);
  }

  public static Language findLanguageByID(String id) {
    return id == null ? null : ourRegistry.get(id);
  }

  /** Whether this is the other language. */
  public final boolean is(Language another) {
    return this == another;
  }

  public @NotNull String getID() {
    return myId;
  }

  public @NotNull String getDisplayName() {
    return myId;
  }

  @Override
  public String toString() {
    return "Language: " + myId;
  }
}
