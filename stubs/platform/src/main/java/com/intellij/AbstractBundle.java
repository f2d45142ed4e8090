// Stand-in of the host's API, written from this project's callers.
package com.intellij;

import org.jetbrains.annotations.NotNull;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.function.Supplier;

/** Messages of a plug-in, read from the .properties bundle named by its path and formatted with MessageFormat. */
public abstract class AbstractBundle {
  private final String myPathToBundle;
  private volatile ResourceBundle myBundle;

  protected AbstractBundle(@NotNull String pathToBundle) {
    myPathToBundle = pathToBundle;
  }

  public @NotNull String getMessage(@NotNull String key, Object @NotNull ... params) {
    return message(getResourceBundle(), key, params);
  }

  public @NotNull Supplier<String> getLazyMessage(@NotNull String key, Object @NotNull ... params) {
    return () -> getMessage(key, params);
  }

  public @NotNull ResourceBundle getResourceBundle() {
    if (myBundle == null) myBundle = ResourceBundle.getBundle(myPathToBundle, Locale.getDefault(), getClass().getClassLoader());
    return myBundle;
  }

  public static @NotNull String message(@NotNull ResourceBundle bundle, @NotNull String key, Object @NotNull ... params) {
    // A missing key throws here; the host returns a placeholder made from the key.
    String value = bundle.getString(key);
    return params.length == 0 ? value : MessageFormat.format(value, params);
  }
}
