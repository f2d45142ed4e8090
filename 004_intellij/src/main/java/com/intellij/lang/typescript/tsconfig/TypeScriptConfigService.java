/*
 * Declares the project service that knows a project's tsconfig files, which config a file belongs
 * to, and whether one file may see another. Provider looks the service up through
 * project.getService on each call and wraps it for callers that may hold null files.
 * getConfigResolveScope starts from the JavaScript resolve scope of a place and narrows it. A
 * candidate file stays in the narrowed scope only when the base scope already takes it and the
 * service says the place's file may see it. A place that has no containing file, or whose file has
 * no VirtualFile, keeps the base scope unchanged.
 */
package com.intellij.lang.typescript.tsconfig;

import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.search.DelegatingGlobalSearchScope;
import com.intellij.psi.search.GlobalSearchScope;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The tsconfig.json files of a project: which config a file belongs to, and which files a file may see through the
 * config's import graph and libraries.
 */
public interface TypeScriptConfigService {
  /** Tells whether a file id is among those a scope takes. */
  @FunctionalInterface
  interface IntPredicate {
    boolean contains(int id);
  }

  /** Gets the project's service and answers through it. */
  final class Provider {
    private Provider() {
    }

    public static TypeScriptConfigService get(@NotNull Project project) {
      return project.getService(TypeScriptConfigService.class);
    }

    /**
     * A null scope or null referenced file counts as accessible, so the service is asked only when
     * both files are known.
     */
    public static boolean isAccessible(@NotNull Project project, @Nullable VirtualFile scope, @Nullable VirtualFile referenced) {
      return scope == null || referenced == null || get(project).isAccessible(scope, referenced);
    }

    /** The resolve scope of the place, narrowed to the files its file may see. */
    public static @NotNull GlobalSearchScope getConfigResolveScope(@NotNull PsiElement place) {
      // getContainingFile may give null, and an in-memory PsiFile may have no VirtualFile; either
      // way there is nothing to narrow by.
      PsiFile file = place.getContainingFile();
      VirtualFile scopeFile = file == null ? null : file.getVirtualFile();
      GlobalSearchScope base = JSResolveUtil.getResolveScope(place);
      if (scopeFile == null) return base;
      Project project = place.getProject();
      // Delegation keeps every other answer of the base scope; only contains is narrowed, and
      // getProject reports the place's project, the same one the accessibility check asks.
      return new DelegatingGlobalSearchScope(base) {
        @Override
        public boolean contains(VirtualFile candidate) {
          // The base scope is asked first, so the service is consulted only for files the base
          // scope already takes.
          return super.contains(candidate) && isAccessible(project, scopeFile, candidate);
        }

        @Override
        public Project getProject() {
          return project;
        }
      };
    }
  }

  boolean isAccessible(@NotNull VirtualFile scope, @NotNull VirtualFile referenced);

  @NotNull Condition<VirtualFile> getAccessScope(@NotNull VirtualFile scope);

  @NotNull IntPredicate getFilterId(@NotNull VirtualFile scope);

  @Nullable TypeScriptConfig getPreferableConfig(@Nullable VirtualFile scopeFile);

  boolean configGraphIncludesFile(@NotNull VirtualFile file, @NotNull TypeScriptConfig tsConfig);

  void addChangeListener(@NotNull TypeScriptConfigsChangedListener listener);

  @Nullable TypeScriptConfig parseConfigFile(@Nullable VirtualFile file);

  @NotNull ModificationTracker getConfigTracker(@Nullable VirtualFile file);

  @NotNull ModificationTracker getTracker();

  boolean isImplicitIncludedNodeModulesFile(@NotNull Project project, @NotNull VirtualFile file, @NotNull VirtualFile topDirectory);

  @NotNull Set<VirtualFile> getIncludedFiles(@NotNull VirtualFile file);

  @NotNull List<VirtualFile> getConfigFiles();

  @Nullable TypeScriptConfig getPreferableOrParentConfig(@Nullable VirtualFile scopeFile);

  @Nullable TypeScriptConfig getDirectIncludePreferableConfig(@Nullable VirtualFile scopeFile);

  @NotNull List<VirtualFile> getRootConfigFiles();
}
