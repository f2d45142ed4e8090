/*
 * Reads a package.json as UTF-8 JSON on every call and keeps its name, its version and the merged
 * names of its four dependency sections. A file that cannot be read or parsed, or whose root is
 * not an object, gives a null name and version and no dependencies. Once built, the object does
 * not change.
 */
package com.intellij.javascript.nodejs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/** What a package.json says: the package's name and version, and the names of all its dependencies of every kind. */
public final class PackageJsonData {
  /**
   * The sections are merged in this order, which also sets the iteration order of the merged set.
   */
  private static final String[] DEPENDENCY_KINDS = {"dependencies", "devDependencies", "peerDependencies", "optionalDependencies"};

  private final String myName;
  private final String myVersion;
  private final Set<String> myAllDependencies;

  private PackageJsonData(@Nullable String name, @Nullable String version, @NotNull Set<String> allDependencies) {
    myName = name;
    myVersion = version;
    // Callers get a read-only view; the set is built only inside getOrCreate.
    myAllDependencies = Collections.unmodifiableSet(allDependencies);
  }

  /** The data of the file as it is now; a file that cannot be read or parsed gives empty data. */
  public static @NotNull PackageJsonData getOrCreate(@NotNull VirtualFile packageJson) {
    JsonObject root;
    try {
      JsonElement element = JsonParser.parseString(new String(packageJson.contentsToByteArray(), StandardCharsets.UTF_8));
      // A root such as an array or a bare string is handled like an empty object.
      root = element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
    }
    catch (IOException | RuntimeException e) {
      root = new JsonObject();
    }
    Set<String> dependencies = new LinkedHashSet<>();
    for (String kind : DEPENDENCY_KINDS) {
      JsonElement section = root.get(kind);
      // A section that is missing or is not an object adds nothing. A name listed in two sections,
      // say dependencies and devDependencies, appears once, at its first place.
      if (section != null && section.isJsonObject()) dependencies.addAll(section.getAsJsonObject().keySet());
    }
    return new PackageJsonData(string(root, "name"), string(root, "version"), dependencies);
  }

  private static @Nullable String string(@NotNull JsonObject root, @NotNull String key) {
    JsonElement value = root.get(key);
    // Any primitive gives its text, so "version": 1 gives "1"; JSON null, objects and arrays give
    // null.
    return value != null && value.isJsonPrimitive() ? value.getAsString() : null;
  }

  public @Nullable String getName() {
    return myName;
  }

  public @Nullable String getVersion() {
    return myVersion;
  }

  public @NotNull Set<String> getAllDependencies() {
    return myAllDependencies;
  }
}
