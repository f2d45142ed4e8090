package com.intellij.httpClient.http.request.run;

import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.SearchScope;

import org.jetbrains.annotations.NotNull;

/**
 * Holds the scope for response references; never instantiated.
 */
public final class HttpScratchRequestPostProcessor {
  private HttpScratchRequestPostProcessor() {
  }

  /** Where references to saved responses are looked for: the project's files, the history log among them. */
  public static @NotNull SearchScope getResponseReferencesSearchScope(@NotNull Project project) {
    // allScope also covers library files, not only project content.
    return GlobalSearchScope.allScope(project);
  }
}
