// Stand-in of the host's API (a code-hosting plug-in's project service), written from this project's callers.
package com.intellij.space.vcs;

import com.intellij.openapi.project.Project;

import java.util.List;

/** Project service telling which of the project's repositories are linked to a project on the code-hosting server. */
public class SpaceProjectContext {
  private final Context myCurrentContext;

  public SpaceProjectContext() {
    this(new Context(List.of()));
  }

  public SpaceProjectContext(Context context) {
    myCurrentContext = context;
  }

  public static SpaceProjectContext getInstance(Project project) {
    return project.getService(SpaceProjectContext.class);
  }

  public Context getCurrentContext() {
    return myCurrentContext;
  }

  /** The repositories (by remote URL) that are linked to a project on the server. */
  public static final class Context {
    private final List<String> myLinkedRepositories;

    public Context(List<String> linkedRepositories) {
      myLinkedRepositories = List.copyOf(linkedRepositories);
    }

    public boolean isAssociatedWithSpaceRepository() {
      return !myLinkedRepositories.isEmpty();
    }
  }
}
