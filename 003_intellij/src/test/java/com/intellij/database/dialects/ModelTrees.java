package com.intellij.database.dialects;

import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import org.jetbrains.annotations.NotNull;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** Walks a schema model's tree: its exported text, and a copy made from that text. */
public final class ModelTrees {
  private ModelTrees() {
  }

  /** Each element as its kind and its exported properties, its children indented under it. */
  public static @NotNull String dump(@NotNull BasicModElement e) {
    StringBuilder sb = new StringBuilder();
    dump(e, "", sb);
    return sb.toString();
  }

  private static void dump(BasicModElement e, String indent, StringBuilder sb) {
    // Exported properties are sorted by key, so the dump is the same on every run.
    sb.append(indent).append(e.getKind()).append(' ').append(export(e)).append('\n');
    for (ModFamily<? extends BasicModElement> family : e.getFamilies()) {
      // Each level indents its children two spaces further.
      for (BasicModElement child : family) dump(child, indent + "  ", sb);
    }
  }

  public static @NotNull Map<String, String> export(@NotNull BasicModElement e) {
    Map<String, String> properties = new TreeMap<>();
    e.exportProperties(properties::put);
    return properties;
  }

  /** Gives the target the source's properties, and makes a child of it for each child of the source, alike. */
  public static void copy(@NotNull BasicModElement source, @NotNull BasicModElement target) {
    // Properties go in before the children are made.
    target.importProperties(export(source));
    List<? extends ModFamily<? extends BasicModElement>> sourceFamilies = source.getFamilies();
    List<? extends ModFamily<? extends BasicModElement>> targetFamilies = target.getFamilies();
    // Families are matched by position, so the target needs the same families in the same order,
    // and at least as many of them.
    for (int i = 0; i < sourceFamilies.size(); i++) {
      // Each child is copied into a newly created one, all the way down.
      for (BasicModElement child : sourceFamilies.get(i)) copy(child, targetFamilies.get(i).createNewOne());
    }
  }
}
