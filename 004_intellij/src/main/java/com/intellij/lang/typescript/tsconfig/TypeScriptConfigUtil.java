package com.intellij.lang.typescript.tsconfig;

import com.intellij.lang.javascript.service.JSLanguageServiceUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptConfigUtil {
  /** The name the TypeScript server finds a config by without being told. */
  public static final String TS_CONFIG_JSON = "tsconfig.json";
  public static final String JS_CONFIG_JSON = "jsconfig.json";

  private TypeScriptConfigUtil() {
  }

  /** The config the file belongs to. */
  public static @Nullable TypeScriptConfig getConfigForFile(@NotNull Project project, @Nullable VirtualFile file) {
    // A null file gives null without asking the project's config service; otherwise the service
    // picks the config the file belongs to.
    return file == null ? null : TypeScriptConfigService.Provider.get(project).getPreferableConfig(file);
  }

  public static @Nullable TypeScriptConfig getConfigForPsiFile(@Nullable PsiFile file) {
    // getVirtualFile is null for a PSI file that lives only in memory, and getConfigForFile then
    // gives null as well.
    return file == null ? null : getConfigForFile(file.getProject(), file.getVirtualFile());
  }

  /** Whether the config's file has another name than those the TypeScript server looks for, so it is opened as an external project. */
  public static boolean isNonStandardName(@Nullable TypeScriptConfig config) {
    if (config == null) return false;
    String name = config.getConfigFile().getName();
    // The comparison is exact and case-sensitive, so "TSConfig.json" counts as non-standard. A
    // file is standard only if it has one of the two names.
    return !TS_CONFIG_JSON.equals(name) && !JS_CONFIG_JSON.equals(name);
  }

  /** The path of the config file as the server knows it. */
  public static @Nullable String getConfigProjectFileName(@NotNull TypeScriptConfig config) {
    return JSLanguageServiceUtil.normalizeNameAndPath(config.getConfigFile());
  }

  /** The path of the config when it has a non-standard name; null otherwise. */
  public static @Nullable String getNonStandardProjectFileName(@Nullable TypeScriptConfig config) {
    // A null config makes isNonStandardName false, so getConfigProjectFileName is never reached
    // with null.
    return isNonStandardName(config) ? getConfigProjectFileName(config) : null;
  }

  public static @Nullable String getNonStandardProjectFileName(@NotNull Project project, @NotNull VirtualFile file) {
    return getNonStandardProjectFileName(getConfigForFile(project, file));
  }

  /** The file of the name in the nearest folder above the file that has one. */
  public static @Nullable VirtualFile getParentConfigWithName(@Nullable VirtualFile file, @NotNull String name) {
    // The search starts at the parent, so the file itself is never returned. A folder with the
    // name is skipped and the search goes on upward. A null file gives null.
    for (VirtualFile dir = file == null ? null : file.getParent(); dir != null; dir = dir.getParent()) {
      VirtualFile config = dir.findChild(name);
      if (config != null && !config.isDirectory()) return config;
    }
    return null;
  }
}
