/*
 * Looks up the WordPress plugin's localized messages from the bundle named by BUNDLE, through one
 * shared instance.
 */
package com.jetbrains.php.wordpress;

import com.intellij.DynamicBundle;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

public final class WPBundle extends DynamicBundle {
  @NonNls
  public static final String BUNDLE = "messages.WordPressBundle";
  private static final WPBundle INSTANCE = new WPBundle();

  private WPBundle() {
    super(BUNDLE);
  }

  /**
   * The PropertyKey annotation ties the key to that bundle; params fill the message's
   * placeholders.
   */
  public static @Nls @NotNull String message(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key, Object @NotNull ... params) {
    return INSTANCE.getMessage(key, params);
  }
}
