package com.intellij.lang.css.linter.stylelint;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.lang.javascript.linter.JSLinterError;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the output of {@code stylelint -f json}: an array with one result per linted source, each with its
 * {@code warnings} (line, column, rule, severity, text) and {@code invalidOptionWarnings} (text only, reported at the
 * file's start).
 */
public final class StylelintResultParser {
  /** The problems, or null when the output is no JSON array (blank output among others); malformed JSON throws. */
  public @Nullable List<JSLinterError> parse(@NotNull String stdout) {
    // Blank output (no results) is answered before any parsing.
    if (stdout.isBlank()) return null;
    JsonElement root = JsonParser.parseString(stdout);
    if (!root.isJsonArray()) return null;
    List<JSLinterError> errors = new ArrayList<>();
    for (JsonElement result : root.getAsJsonArray()) {
      // Entries that are not objects are skipped.
      if (!result.isJsonObject()) continue;
      for (JsonObject warning : objects(result.getAsJsonObject(), "warnings")) {
        // Missing line or column becomes 1. Only severity "warning" gives WARNING; any other or
        // missing severity gives ERROR.
        errors.add(new JSLinterError(intValue(warning, "line"), intValue(warning, "column"), stringValue(warning, "text"),
                                     stringValue(warning, "rule"),
                                     "warning".equals(stringValue(warning, "severity")) ? HighlightSeverity.WARNING : HighlightSeverity.ERROR));
      }
      for (JsonObject warning : objects(result.getAsJsonObject(), "invalidOptionWarnings")) {
        errors.add(new JSLinterError(1, 1, stringValue(warning, "text"), null, HighlightSeverity.WARNING));
      }
    }
    return errors;
  }

  private static @NotNull List<JsonObject> objects(@NotNull JsonObject result, @NotNull String key) {
    List<JsonObject> objects = new ArrayList<>();
    JsonElement array = result.get(key);
    // instanceof also rejects a missing key (null) and a non-array value; both give an empty list.
    if (array instanceof JsonArray) {
      for (JsonElement element : array.getAsJsonArray()) {
        if (element.isJsonObject()) objects.add(element.getAsJsonObject());
      }
    }
    return objects;
  }

  private static int intValue(@NotNull JsonObject object, @NotNull String key) {
    JsonElement value = object.get(key);
    // Missing or non-primitive values give 1, the first line or column.
    return value != null && value.isJsonPrimitive() ? value.getAsInt() : 1;
  }

  private static @Nullable String stringValue(@NotNull JsonObject object, @NotNull String key) {
    JsonElement value = object.get(key);
    // Null when missing or not a primitive, e.g. a nested object or array.
    return value != null && value.isJsonPrimitive() ? value.getAsString() : null;
  }
}
