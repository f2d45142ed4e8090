/*
 * Provides localized Tailwind messages: one private instance bound to the
 * messages.TailwindCssBundle resource serves every static message call, which formats the key's
 * text with the given parameters.
 */
package com.intellij.tailwind;

import com.intellij.AbstractBundle;
import com.intellij.DynamicBundle;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

public class TailwindCssBundle extends DynamicBundle {
  private static final String BUNDLE = "messages.TailwindCssBundle";
  private static final AbstractBundle INSTANCE = new TailwindCssBundle();

  private TailwindCssBundle() {
    super(BUNDLE);
  }

  @Nls
  public static String message(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key, @NotNull Object @NotNull ... params) {
    return INSTANCE.getMessage(key, params);
  }
}
