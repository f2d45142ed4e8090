// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php;

import com.intellij.DynamicBundle;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

/** The PHP plug-in's messages (messages/PhpBundle.properties). */
public final class PhpBundle extends DynamicBundle {
  private static final String BUNDLE = "messages.PhpBundle";
  private static final PhpBundle INSTANCE = new PhpBundle();

  private PhpBundle() {
    super(BUNDLE);
  }

  public static @NotNull String message(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key, Object @NotNull ... params) {
    return INSTANCE.getMessage(key, params);
  }
}
