package com.intellij.database.dialects.greenplum.model.properties;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

/** The partitions of a Greenplum table as a tree: a partition's name and the partitions it is split into. */
public final class GPlumPartitionTree {
  public final @NotNull String name;
  public final @NotNull List<GPlumPartitionTree> children;

  public GPlumPartitionTree(@NotNull String name, @NotNull List<GPlumPartitionTree> children) {
    this.name = name;
    // List.copyOf makes an unmodifiable copy, so later changes to the caller's list do not reach
    // the tree. It throws NullPointerException for a null list or element.
    this.children = List.copyOf(children);
  }

  /** Reads the text {@link #toString()} writes. */
  public static @NotNull GPlumPartitionTree parse(@NotNull String text) {
    // A one-element array acts as a cursor shared by the recursive read calls.
    int[] pos = {0};
    GPlumPartitionTree tree = read(text, pos);
    // Trailing text is rejected. For "a)", read stops at the ')' with pos 1 of 2.
    if (pos[0] != text.length()) throw new IllegalArgumentException("Not a partition tree: " + text);
    return tree;
  }

  private static GPlumPartitionTree read(String text, int[] pos) {
    StringBuilder name = new StringBuilder();
    // A name runs up to an unescaped parenthesis or comma. A backslash takes the next character
    // literally, and a backslash at the very end throws StringIndexOutOfBoundsException.
    while (pos[0] < text.length() && "(),".indexOf(text.charAt(pos[0])) < 0) {
      char c = text.charAt(pos[0]++);
      name.append(c == '\\' ? text.charAt(pos[0]++) : c);
    }
    List<GPlumPartitionTree> children = new ArrayList<>();
    if (pos[0] < text.length() && text.charAt(pos[0]) == '(') {
      // Each pass steps past the '(' or ',' and reads one child. "p(a\,b,c)" yields p with
      // children "a,b" and "c".
      do {
        pos[0]++;
        children.add(read(text, pos));
      }
      while (text.charAt(pos[0]) == ',');
      // This skips the character that ended the child list, the ')' in text that toString wrote.
      pos[0]++;
    }
    return new GPlumPartitionTree(name.toString(), children);
  }

  /** The name, then the children in parentheses, separated by commas; a parenthesis, comma or backslash of a name escaped. */
  @Override
  public String toString() {
    // Each of ( ) , and \ gets a backslash, so the name "a,b" becomes a\,b. parse reverses this.
    StringBuilder sb = new StringBuilder(name.replaceAll("([(),\\\\])", "\\\\$1"));
    if (!children.isEmpty()) {
      sb.append('(');
      for (int i = 0; i < children.size(); i++) sb.append(i == 0 ? "" : ",").append(children.get(i));
      sb.append(')');
    }
    return sb.toString();
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof GPlumPartitionTree t && t.name.equals(name) && t.children.equals(children);
  }

  @Override
  public int hashCode() {
    // Consistent with equals: both use only name and children.
    return name.hashCode() * 31 + children.hashCode();
  }
}
