package com.intellij.lang.typescript.tsconfig;

import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Resolves the module and reference paths of TypeScript files to files, as the TypeScript compiler does. */
public final class TypeScriptFileImportsResolver {
  private static final String[] JS_EXTENSIONS = {".js", ".jsx", ".mjs", ".cjs"};
  private static final String[] TS_EXTENSIONS = {".ts", ".tsx", ".d.ts"};

  private TypeScriptFileImportsResolver() {
  }

  /** Whether the path names a JavaScript file, which TypeScript resolves to the TypeScript file of the same name. */
  public static boolean hasJsExtension(@NotNull String path) {
    for (String extension : JS_EXTENSIONS) if (path.endsWith(extension)) return true;
    return false;
  }

  /** The file a relative module or reference path from the folder stands for; null when there is none. */
  public static @Nullable VirtualFile resolveRelativePath(@NotNull VirtualFile dir, @NotNull String path) {
    List<String> candidates = new ArrayList<>();
    String base = path;
    // A JavaScript extension is cut off to get the base: "./a.js" gives "./a".
    if (hasJsExtension(path)) base = path.substring(0, path.lastIndexOf('.'));
    // The order is the lookup order, and the first existing plain file wins. For "./a": ./a,
    // ./a.ts, ./a.tsx, ./a.d.ts, then ./a/index.ts and the rest. For "./a.js": ./a.ts, ./a.tsx,
    // ./a.d.ts, then ./a.js, so a TypeScript file of the same name always wins.
    if (!hasJsExtension(path)) candidates.add(path);
    for (String extension : TS_EXTENSIONS) candidates.add(base + extension);
    if (hasJsExtension(path)) candidates.add(path);
    for (String extension : TS_EXTENSIONS) candidates.add(base + "/index" + extension);
    for (String candidate : candidates) {
      VirtualFile file = dir.findFileByRelativePath(candidate);
      if (file != null && !file.isDirectory()) return file;
    }
    return null;
  }
}
