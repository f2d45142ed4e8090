// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.util;

import com.intellij.database.model.DasObject;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayDeque;
import java.util.Deque;

public final class DbSqlUtil {
  private DbSqlUtil() {
  }

  /** The object of the data source at the path: each step a child of the step's kind named so (in any case). */
  public static @Nullable DbElement findElement(@NotNull DbDataSource dataSource, @NotNull ObjectPath path) {
    Deque<ObjectPath> steps = new ArrayDeque<>();
    for (ObjectPath step = path; step != null; step = step.parent) steps.push(step);
    DasObject current = dataSource;
    for (ObjectPath step : steps) {
      DasObject next = null;
      for (DasObject child : current.getDasChildren(step.kind)) {
        if (child.getKind() == step.kind && child.getName().equalsIgnoreCase(step.getName())) {
          next = child;
          break;
        }
      }
      if (next == null) return null;
      current = next;
    }
    return current instanceof DbElement element ? element : null;
  }
}
