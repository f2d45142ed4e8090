/*
 * Base for persisted watcher lists: it keeps pairs of a TaskOptions and its enabled flag, and
 * converts them to and from a component element. Each watcher becomes a TaskOptions child with an
 * isEnabled attribute, and TaskOptions writes its own option children inside that child.
 */
package com.intellij.plugins.watcher.model;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.util.Pair;
import org.jdom.Element;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

/** A persisted list of watchers, each with its enabled flag, written as {@code <TaskOptions isEnabled=..>} children. */
public abstract class TasksPersistentComponent implements PersistentStateComponent<Element> {
  private static final String TASK_OPTIONS = "TaskOptions";
  private static final String IS_ENABLED = "isEnabled";

  /**
   * Volatile, so a list swapped in by setTasks is seen by other threads that call getTasks.
   */
  private volatile List<Pair<TaskOptions, Boolean>> myTasks = new ArrayList<>();

  /** The live list: adding to it adds a watcher. */
  public List<Pair<TaskOptions, Boolean>> getTasks() {
    return myTasks;
  }

  public void setTasks(List<Pair<TaskOptions, Boolean>> tasks) {
    // Copying stores a mutable list of our own even when the caller passes an immutable one such
    // as List.of, so later adds through getTasks work and do not touch the caller's list.
    myTasks = new ArrayList<>(tasks);
  }

  protected static @NotNull Element createElementRespectEnabledState(@NotNull List<Pair<TaskOptions, Boolean>> tasks) {
    Element element = new Element("component");
    for (Pair<TaskOptions, Boolean> task : tasks) {
      // The flag is written as "true" or "false"; a null flag would be written as "null" and read
      // back as disabled.
      Element taskElement = new Element(TASK_OPTIONS).setAttribute(IS_ENABLED, String.valueOf(task.second));
      task.first.writeExternal(taskElement);
      element.addContent(taskElement);
    }
    return element;
  }

  /** A task without the isEnabled attribute is enabled. */
  protected static @NotNull List<Pair<TaskOptions, Boolean>> loadFileWatcherList(@NotNull Element state) {
    List<Pair<TaskOptions, Boolean>> tasks = new ArrayList<>();
    for (Element taskElement : state.getChildren(TASK_OPTIONS)) {
      // A missing attribute counts as enabled, and any value other than "true", in any letter
      // case, counts as disabled.
      boolean enabled = Boolean.parseBoolean(taskElement.getAttributeValue(IS_ENABLED, "true"));
      tasks.add(Pair.create(TaskOptions.readExternal(taskElement), enabled));
    }
    return tasks;
  }
}
