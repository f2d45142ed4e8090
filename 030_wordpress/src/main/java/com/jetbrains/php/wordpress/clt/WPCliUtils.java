package com.jetbrains.php.wordpress.clt;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class WPCliUtils {
  private WPCliUtils() {
  }

  /**
   * The string value of the member; null when an optional member is missing or null.
   *
   * @throws JsonSyntaxException when a required member is missing or null, or the member is not a primitive
   */
  static @Nullable String getPrimitiveString(@NotNull JsonObject object, @NotNull String name, boolean required)
    throws JsonSyntaxException {
    JsonElement element = object.get(name);
    // A missing member and a JSON null are treated alike.
    if (element == null || element.isJsonNull()) {
      if (required) {
        throw new JsonSyntaxException("Required '" + name + "' is missing in: " + object);
      }
      return null;
    }
    if (!element.isJsonPrimitive()) {
      throw new JsonSyntaxException("'" + name + "' is not a primitive in: " + object);
    }
    // Numbers and booleans come back as text, e.g. 42 as "42" and true as "true".
    return element.getAsString();
  }

  /**
   * Plain text as HTML: markup characters escaped and line breaks as {@code <br/>}; null gives an empty string.
   */
  static @NotNull String htmlizeText(@Nullable String text) {
    if (text == null) {
      return "";
    }
    // "&" goes first so the entities made afterwards are not escaped again. "\r\n" becomes "\n"
    // first so one Windows break gives one "<br/>". So "a<b\r\nc" gives "a&lt;b<br/>c".
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
      .replace("\r\n", "\n").replace("\n", "<br/>");
  }
}
