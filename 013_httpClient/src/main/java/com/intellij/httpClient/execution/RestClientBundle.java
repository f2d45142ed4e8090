/*
 * Localized messages of the HTTP client, resolved through one shared bundle instance. message
 * resolves the text at once, while messagePointer returns a Supplier that resolves it each time it
 * is asked.
 */
package com.intellij.httpClient.execution;

import com.intellij.DynamicBundle;

import java.util.function.Supplier;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

/** Messages of the HTTP client, read from messages/RestClientBundle.properties. */
public final class RestClientBundle extends DynamicBundle {
  @NonNls private static final String BUNDLE = "messages.RestClientBundle";
  private static final RestClientBundle INSTANCE = new RestClientBundle();

  private RestClientBundle() {
    super(BUNDLE);
  }

  public static @Nls @NotNull String message(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key, Object @NotNull ... params) {
    return INSTANCE.getMessage(key, params);
  }

  public static @NotNull Supplier<@Nls String> messagePointer(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key,
                                                              Object @NotNull ... params) {
    // Used where text is handed over before display, as the environment file actions pass text and
    // description to their base constructor.
    return INSTANCE.getLazyMessage(key, params);
  }
}
