// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.command;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.util.ThrowableRunnable;

/** Runs a change as a command inside a write action. */
public final class WriteCommandAction {
  private WriteCommandAction() {
  }

  public static Builder writeCommandAction(Project project) {
    return new Builder(project);
  }

  public static final class Builder {
    private final Project myProject;
    private String myName;

    private Builder(Project project) {
      myProject = project;
    }

    public Builder withName(String name) {
      myName = name;
      return this;
    }

    public <E extends Throwable> void run(ThrowableRunnable<E> action) throws E {
      Throwable[] error = new Throwable[1];
      ApplicationManager.getApplication().runWriteAction(() -> CommandProcessor.getInstance().executeCommand(myProject, () -> {
        try {
          action.run();
        }
        catch (Throwable e) {
          error[0] = e;
        }
      }, myName, null));
      if (error[0] != null) throw Builder.<E>rethrow(error[0]);
    }

    @SuppressWarnings("unchecked")
    private static <E extends Throwable> E rethrow(Throwable e) throws E {
      throw (E)e;
    }
  }

  /** Runs the change as a command of the name inside a write action. */
  public static void runWriteCommandAction(Project project, String commandName, String groupId, Runnable runnable,
                                           com.intellij.psi.PsiFile... files) {
    // The files are ignored here; the platform first makes them writable.
    ApplicationManager.getApplication().runWriteAction(() -> CommandProcessor.getInstance().executeCommand(project, runnable, commandName, groupId));
  }
}
