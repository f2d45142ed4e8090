// Stand-in of the host's API, written from this project's callers.
package com.intellij.microservices.http.request;

import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

/** Opens a request of an endpoint view somewhere else (extension {@code com.intellij.microservices.requestNavigator}). */
public interface RequestNavigator {
  /** The text of the navigation to the request, as the endpoint view offers it. */
  @NotNull String getNavigationMessage(@NotNull NavigatorHttpRequest request);

  void navigate(@NotNull Project project, @NotNull NavigatorHttpRequest request);
}
