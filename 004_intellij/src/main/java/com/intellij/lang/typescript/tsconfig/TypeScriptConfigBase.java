package com.intellij.lang.typescript.tsconfig;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.search.GlobalSearchScope;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A tsconfig.json read from its file (with the configs it extends): the files it takes by its files list and include
 * patterns (all files below it when it has neither), less those of its exclude patterns, and its compiler options.
 * A parsed config is kept on its file until the file or a config it extends changes.
 */
public class TypeScriptConfigBase implements TypeScriptConfig, TypeScriptFileImports {
  /**
   * Stored on the config file: the stamp it was parsed at and the result, which is null for an
   * invalid config, so failures are cached too.
   */
  private static final Key<Pair<Long, TypeScriptConfigBase>> CACHED_CONFIG = Key.create("typescript.config.parsed");
  /**
   * These are always taken; JavaScript extensions are taken only when allowJs is on.
   */
  private static final String[] TS_EXTENSIONS = {".ts", ".tsx", ".mts", ".cts"};

  private final VirtualFile myConfigFile;
  private final Set<VirtualFile> myDependencies = new LinkedHashSet<>();
  private final List<String> myFiles = new ArrayList<>();
  private final List<Pattern> myInclude = new ArrayList<>();
  private final List<Pattern> myExclude = new ArrayList<>();
  private boolean myHasFilesOrInclude;
  private boolean myStrict;
  /**
   * Boxed so that an unset option can fall back to strict.
   */
  private Boolean myStrictBindCallApply;
  private boolean myAllowJs;

  protected TypeScriptConfigBase(@NotNull VirtualFile configFile) {
    myConfigFile = configFile;
    // A jsconfig.json allows JavaScript by default; an allowJs option in the file or in a config
    // it extends replaces that default.
    myAllowJs = "jsconfig.json".equals(configFile.getName());
  }

  /** The config of the file, parsed again only once the file or a config it extends changed; null for no file or a file that is no valid config. */
  public static @Nullable TypeScriptConfig parseAndCacheConfig(@Nullable VirtualFile file, @NotNull PsiManager manager) {
    if (file == null || !file.isValid() || file.isDirectory()) return null;
    Pair<Long, TypeScriptConfigBase> cached = file.getUserData(CACHED_CONFIG);
    // An equal stamp means neither the file nor any config it extends changed since the parse.
    if (cached != null && cached.first == stamp(file, cached.second)) return cached.second;
    TypeScriptConfigBase config = new TypeScriptConfigBase(file);
    boolean valid;
    try {
      // The visited set stops an extends chain that leads back to a config already read.
      valid = config.read(file, new LinkedHashSet<>());
    }
    catch (RuntimeException e) {
      valid = false;
    }
    if (!valid) config = null;
    // A failed parse is stamped with the file's own count, so it is tried again only after that
    // file changes.
    file.putUserData(CACHED_CONFIG, Pair.create(stamp(file, config), config));
    return config;
  }

  /** The sum of the modification counts of the config's file and the configs it extends; the file's own count for no config. */
  private static long stamp(@NotNull VirtualFile file, @Nullable TypeScriptConfigBase config) {
    if (config == null) return file.getModificationCount();
    long stamp = 0;
    // Sum of counts: a file at count 3 extending one at count 5 gives 8. Any edit raises one
    // count, so the sum changes.
    for (VirtualFile dependency : config.myDependencies) stamp += dependency.getModificationCount();
    return stamp;
  }

  private boolean read(@NotNull VirtualFile file, @NotNull Set<VirtualFile> visited) {
    // A config met again in the extends chain is skipped and counted as valid, so a cycle ends.
    if (!visited.add(file)) return true;
    // Added before parsing, so an extended config that fails to parse still counts toward the
    // stamp.
    myDependencies.add(file);
    JsonObject json;
    try {
      JsonElement element = JsonParser.parseString(new String(file.contentsToByteArray(), StandardCharsets.UTF_8));
      if (!element.isJsonObject()) return false;
      json = element.getAsJsonObject();
    }
    catch (IOException | RuntimeException e) {
      return false;
    }
    VirtualFile dir = file.getParent();
    if (json.has("extends") && json.get("extends").isJsonPrimitive()) {
      VirtualFile base = dir.findFileByRelativePath(json.get("extends").getAsString());
      // The extends value is a path relative to this config's folder. The base is read first and
      // its result is ignored, so this file's own settings, read after it, replace the base's.
      if (base != null && !base.isDirectory()) read(base, visited);
    }
    if (json.has("files")) {
      myHasFilesOrInclude = true;
      // Cleared so that this file's list replaces the base's list instead of adding to it.
      myFiles.clear();
      json.getAsJsonArray("files").forEach(e -> myFiles.add(resolve(dir, e.getAsString())));
    }
    if (json.has("include")) {
      myHasFilesOrInclude = true;
      myInclude.clear();
      json.getAsJsonArray("include").forEach(e -> myInclude.add(globToPattern(dir, e.getAsString())));
    }
    if (json.has("exclude")) {
      // Exclude does not set myHasFilesOrInclude, so a config with only exclude still takes
      // everything below its folder.
      myExclude.clear();
      json.getAsJsonArray("exclude").forEach(e -> myExclude.add(globToPattern(dir, e.getAsString())));
    }
    JsonObject options = json.has("compilerOptions") && json.get("compilerOptions").isJsonObject() ? json.getAsJsonObject("compilerOptions") : null;
    if (options != null) {
      // Each option here replaces the same option from a base config read earlier.
      if (options.has("strict")) myStrict = options.get("strict").getAsBoolean();
      if (options.has("strictBindCallApply")) myStrictBindCallApply = options.get("strictBindCallApply").getAsBoolean();
      if (options.has("allowJs")) myAllowJs = options.get("allowJs").getAsBoolean();
    }
    return true;
  }

  /** The path from the folder, normalized, with forward slashes. */
  private static String resolve(@NotNull VirtualFile dir, @NotNull String path) {
    // For example, folder /p with ../src/./a.ts gives /src/a.ts. Backslashes become slashes so the
    // result compares with VirtualFile paths.
    return java.nio.file.Path.of(dir.getPath()).resolve(path).normalize().toString().replace('\\', '/');
  }

  /** A pattern of the glob from the folder: {@code **} any folders, {@code *} and {@code ?} within a name; a name without wildcards or extension is a folder and takes what is below it. */
  private static Pattern globToPattern(@NotNull VirtualFile dir, @NotNull String glob) {
    String path = StringUtil.trimEnd(resolve(dir, glob), "/");
    String last = path.substring(path.lastIndexOf('/') + 1);
    // A last name with no wildcard and no dot counts as a folder, so src takes src/a/b.ts, while
    // a.ts matches only itself.
    boolean folder = !last.contains("*") && !last.contains("?") && !last.contains(".");
    StringBuilder regex = new StringBuilder();
    for (int i = 0; i < path.length(); i++) {
      char c = path.charAt(i);
      if (path.startsWith("**/", i)) {
        regex.append("(?:.*/)?");
        // Skips the two stars; the loop's own increment then passes the slash.
        i += 2;
      }
      else if (c == '*') regex.append("[^/]*");
      else if (c == '?') regex.append("[^/]");
      else regex.append(Pattern.quote(String.valueOf(c)));
    }
    // Lets a folder pattern take everything below it, as well as the folder itself.
    if (folder) regex.append("(?:/.*)?");
    return Pattern.compile(regex.toString());
  }

  @Override
  public boolean includesInPattern(@NotNull VirtualFile file) {
    String path = file.getPath();
    // A file in the files list is taken whatever its extension, and even when an exclude pattern
    // matches it.
    if (myFiles.contains(path)) return true;
    // Patterns never take a file of an unsupported type.
    if (!hasSupportedExtension(file.getName())) return false;
    for (Pattern exclude : myExclude) if (exclude.matcher(path).matches()) return false;
    // With neither files nor include, every supported file strictly below the config folder is
    // taken, less the excluded ones.
    if (!myHasFilesOrInclude) return VfsUtilCore.isAncestor(getConfigDirectory(), file, true);
    // With a files list but no include, only the listed files are taken.
    for (Pattern include : myInclude) if (include.matcher(path).matches()) return true;
    return false;
  }

  private boolean hasSupportedExtension(@NotNull String name) {
    for (String extension : TS_EXTENSIONS) if (name.endsWith(extension)) return true;
    return myAllowJs && TypeScriptFileImportsResolver.hasJsExtension(name);
  }

  @Override
  public @NotNull VirtualFile getConfigFile() {
    return myConfigFile;
  }

  @Override
  public @NotNull VirtualFile getConfigDirectory() {
    return myConfigFile.getParent();
  }

  @Override
  public @NotNull GlobalSearchScope getInclude() {
    return new GlobalSearchScope() {
      @Override
      public boolean contains(VirtualFile file) {
        // Asks this config on each call, so the scope answers for this parse only.
        return includesInPattern(file);
      }
    };
  }

  @Override
  public @NotNull Collection<VirtualFile> getDependencies() {
    // The set itself, not a copy: this config first, then the configs it extends, in the order
    // they were read.
    return myDependencies;
  }

  @Override
  public @NotNull TypeScriptFileImports getConfigImportResolveStructure() {
    return this;
  }

  @Override
  public boolean strictBindCallApply() {
    // An explicit strictBindCallApply wins, whether from this config or a base; otherwise it
    // follows strict, and is false when neither is set.
    return myStrictBindCallApply != null ? myStrictBindCallApply : myStrict;
  }

  @Override
  public String toString() {
    return myConfigFile.getPath();
  }
}
