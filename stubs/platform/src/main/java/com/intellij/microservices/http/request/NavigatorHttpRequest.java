// Stand-in of the host's API, written from this project's callers.
package com.intellij.microservices.http.request;

import org.jetbrains.annotations.NotNull;

/** An HTTP request found in an endpoint view, to be opened elsewhere. */
public interface NavigatorHttpRequest {
  @NotNull String getRequestMethod();

  @NotNull String getUrl();
}
