// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.util;

import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.ObjectName;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/** A step of a {@link TreePattern}: objects named so (any name when null), with the groups of their children. */
public final class TreePatternNode {
  public final @Nullable ObjectName name;
  public final Group @NotNull [] children;

  public TreePatternNode(@Nullable ObjectName name, Group @NotNull ... children) {
    this.name = name;
    this.children = children;
  }

  /** The nodes of one kind of objects. */
  public static final class Group {
    public final @NotNull ObjectKind kind;
    public final @NotNull List<TreePatternNode> nodes;

    public Group(@NotNull ObjectKind kind, @NotNull List<TreePatternNode> nodes) {
      this.kind = kind;
      this.nodes = nodes;
    }

    @Override
    public String toString() {
      return kind.name() + nodes.stream().map(n -> (n.name == null ? "*" : n.name.toString()) + (n.children.length == 0 ? "" : java.util.Arrays.toString(n.children))).toList();
    }
  }
}
