// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi.css;

import com.intellij.DynamicBundle;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

/** The messages of the host's CSS plug-in (messages/CssBundle.properties), with the keys this project uses. */
public final class CssBundle extends DynamicBundle {
  private static final String BUNDLE = "messages.CssBundle";
  private static final CssBundle INSTANCE = new CssBundle();

  private CssBundle() {
    super(BUNDLE);
  }

  public static @NotNull String message(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key, Object @NotNull ... params) {
    return INSTANCE.getMessage(key, params);
  }
}
