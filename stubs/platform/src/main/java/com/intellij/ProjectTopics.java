// Stand-in of the host's API, written from this project's callers.
package com.intellij;

import com.intellij.openapi.roots.ModuleRootListener;
import com.intellij.util.messages.Topic;

public final class ProjectTopics {
  /** Changes of the project's roots (content, source, excluded folders). */
  public static final Topic<ModuleRootListener> PROJECT_ROOTS = Topic.create("project root changes", ModuleRootListener.class);

  private ProjectTopics() {
  }
}
