package com.intellij.docker.compose;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds a service's definition in a compose file; served by the compose file support when it is
 * installed.
 */
public abstract class ComposeNavigatableHelper {
  /**
   * Implementations come from the compose file support; callers go through getInstance and have to
   * handle its null.
   */
  public abstract @Nullable PsiElement findComposeService(@NotNull Project project, @NotNull File composeFile, @NotNull String serviceName);

  /**
   * Null when no compose file support is installed.
   */
  public static @Nullable ComposeNavigatableHelper getInstance() {
    return ApplicationManager.getApplication().getService(ComposeNavigatableHelper.class);
  }
}
