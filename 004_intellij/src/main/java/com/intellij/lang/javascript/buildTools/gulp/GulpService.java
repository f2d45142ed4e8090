/*
 * Gives each project its Gulp service, fetched from the project's service container; the shared
 * build-tool behaviour comes from JsbtService.
 */
package com.intellij.lang.javascript.buildTools.gulp;

import com.intellij.lang.javascript.buildTools.base.JsbtService;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

/** The Gulp support of a project. */
public final class GulpService extends JsbtService {
  public static @NotNull GulpService getInstance(@NotNull Project project) {
    return project.getService(GulpService.class);
  }
}
