// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.util;

import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.ObjectName;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public final class TreePatternUtils {
  private TreePatternUtils() {
  }

  /** A group of objects of the kind, one node per name. */
  public static @NotNull TreePatternNode.Group create(@NotNull List<ObjectName> names, @NotNull ObjectKind kind) {
    List<TreePatternNode> nodes = new ArrayList<>();
    for (ObjectName name : names) nodes.add(new TreePatternNode(name));
    return new TreePatternNode.Group(kind, nodes);
  }

  /** A group of one object of the kind (any when the name is null) with the groups of its children. */
  public static @NotNull TreePatternNode.Group create(@Nullable ObjectName name, @NotNull ObjectKind kind,
                                                      TreePatternNode.Group @NotNull [] children) {
    return new TreePatternNode.Group(kind, List.of(new TreePatternNode(name, children)));
  }
}
