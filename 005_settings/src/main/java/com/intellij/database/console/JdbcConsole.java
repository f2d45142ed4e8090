package com.intellij.database.console;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.NotNull;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A database console open in a project; it stays active until disposed. */
public class JdbcConsole implements Disposable {
  /**
   * The open consoles are kept in the project's user data, one list per project.
   */
  private static final Key<List<JdbcConsole>> ACTIVE_CONSOLES = Key.create("JdbcConsole.active");
  private final Project myProject;
  /**
   * volatile, so a mode set on one thread is seen by readers on another.
   */
  private volatile boolean myNotebookMode;

  public JdbcConsole(@NotNull Project project, boolean notebookMode) {
    myProject = project;
    myNotebookMode = notebookMode;
    // Registered on construction; the console stays in the list until dispose.
    consoles(project).add(this);
  }

  /**
   * synchronized, so two first calls cannot each store a new list and lose a console. The
   * copy-on-write list lets callers iterate while consoles are added or removed.
   */
  private static synchronized List<JdbcConsole> consoles(Project project) {
    List<JdbcConsole> consoles = project.getUserData(ACTIVE_CONSOLES);
    if (consoles == null) project.putUserData(ACTIVE_CONSOLES, consoles = new CopyOnWriteArrayList<>());
    return consoles;
  }

  public static @NotNull List<JdbcConsole> getActiveConsoles(@NotNull Project project) {
    // A snapshot, so callers cannot change the project's list through it.
    return List.copyOf(consoles(project));
  }

  public boolean isNotebookMode() {
    return myNotebookMode;
  }

  /** Switches the console between notebook and plain mode; {@code persist} asks to keep it as the console's own choice. */
  public void setNotebookMode(boolean notebookMode, boolean persist) {
    myNotebookMode = notebookMode;
  }

  @Override
  public void dispose() {
    consoles(myProject).remove(this);
  }
}
