// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.command.undo;

import com.intellij.openapi.project.Project;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The undo stack of a project: actions performed can be undone last first, and redone. */
public final class UndoManager {
  private static final Map<Project, UndoManager> MANAGERS = new ConcurrentHashMap<>();
  private final Deque<UndoableAction> myUndoStack = new ArrayDeque<>();
  private final Deque<UndoableAction> myRedoStack = new ArrayDeque<>();

  public static UndoManager getInstance(Project project) {
    return MANAGERS.computeIfAbsent(project, p -> new UndoManager());
  }

  public synchronized void undoableActionPerformed(UndoableAction action) {
    myUndoStack.push(action);
    myRedoStack.clear();
  }

  public synchronized boolean isUndoAvailable() {
    return !myUndoStack.isEmpty();
  }

  public synchronized void undo() {
    UndoableAction action = myUndoStack.pop();
    action.undo();
    myRedoStack.push(action);
  }

  public synchronized void redo() {
    UndoableAction action = myRedoStack.pop();
    action.redo();
    myUndoStack.push(action);
  }
}
