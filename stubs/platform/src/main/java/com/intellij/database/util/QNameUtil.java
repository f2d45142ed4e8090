// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.util;

import com.intellij.database.model.DasObject;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.script.generator.NamingService;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Names qualified by their parents below the database, such as {@code schema.table}. */
public final class QNameUtil {
  private QNameUtil() {
  }

  public static @NotNull String getQualifiedName(@NotNull DasObject object) {
    return getQualifiedName(object, null);
  }

  /** Each part is written by the naming service when one is given, as it is otherwise. */
  public static @NotNull String getQualifiedName(@NotNull DasObject object, @Nullable NamingService namingService) {
    StringBuilder sb = new StringBuilder();
    for (DasObject o = object; o != null && o.getKind() != ObjectKind.DATABASE && o.getKind() != ObjectKind.ROOT; o = o.getDasParent()) {
      String name = namingService == null ? o.getName() : namingService.catToScript(o.getName(), o.getKind());
      sb.insert(0, sb.length() == 0 ? name : name + ".");
    }
    return sb.toString();
  }
}
