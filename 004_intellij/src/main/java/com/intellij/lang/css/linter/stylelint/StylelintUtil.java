package com.intellij.lang.css.linter.stylelint;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Finds the folder stylelint runs in and the files that may configure it.
 */
public final class StylelintUtil {
  /** The names stylelint looks for its configuration under, in each folder from the linted file's up. */
  public static final List<String> CONFIG_FILE_NAMES = List.of(
    "package.json", ".stylelintrc", ".stylelintrc.json", ".stylelintrc.yaml", ".stylelintrc.yml", ".stylelintrc.js",
    ".stylelintrc.cjs", "stylelint.config.js", "stylelint.config.cjs");

  private StylelintUtil() {
  }

  /** The folder stylelint runs in: the nearest one above the file that has a package.json or a configuration, else the file's folder. */
  public static @Nullable VirtualFile findWorkingDirectory(@NotNull VirtualFile file) {
    // Starts at the file's folder; the first folder holding any listed name wins, so a
    // package.json without stylelint settings ends the search too.
    for (VirtualFile dir = file.getParent(); dir != null; dir = dir.getParent()) {
      for (String name : CONFIG_FILE_NAMES) {
        if (dir.findChild(name) != null) return dir;
      }
    }
    // The file's folder when nothing matched; null only when the file has no parent.
    return file.getParent();
  }

  /** The files in the folder and its parents that may hold stylelint's configuration. */
  public static @NotNull Collection<VirtualFile> getPossibleConfigs(@NotNull VirtualFile workingDirectory) {
    List<VirtualFile> configs = new ArrayList<>();
    for (VirtualFile dir = workingDirectory; dir != null; dir = dir.getParent()) {
      for (String name : CONFIG_FILE_NAMES) {
        VirtualFile config = dir.findChild(name);
        // Folders with such a name are skipped. Order: nearest folder first, within a folder as in
        // CONFIG_FILE_NAMES.
        if (config != null && !config.isDirectory()) configs.add(config);
      }
    }
    return configs;
  }
}
