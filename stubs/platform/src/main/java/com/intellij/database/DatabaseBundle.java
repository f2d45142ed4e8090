// Stand-in of the host's API, written from this project's callers.
package com.intellij.database;

import com.intellij.DynamicBundle;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

import java.util.function.Supplier;

public final class DatabaseBundle extends DynamicBundle {
  private static final String BUNDLE = "messages.DatabaseBundle";
  private static final DatabaseBundle INSTANCE = new DatabaseBundle();

  private DatabaseBundle() {
    super(BUNDLE);
  }

  public static @NotNull String message(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key, Object @NotNull ... params) {
    return INSTANCE.getMessage(key, params);
  }

  public static @NotNull Supplier<String> messagePointer(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key,
                                                         Object @NotNull ... params) {
    return INSTANCE.getLazyMessage(key, params);
  }
}
