/*
 * Gives each project its Grunt service, fetched from the project's service container; the shared
 * build-tool behaviour comes from JsbtService.
 */
package com.intellij.lang.javascript.buildTools.grunt;

import com.intellij.lang.javascript.buildTools.base.JsbtService;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

/** The Grunt support of a project. */
public final class GruntService extends JsbtService {
  public static @NotNull GruntService getInstance(@NotNull Project project) {
    return project.getService(GruntService.class);
  }
}
