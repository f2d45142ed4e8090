// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.hierarchy;

import com.intellij.ide.util.treeView.NodeDescriptor;
import com.intellij.openapi.project.Project;

import java.util.Comparator;

/** Helpers of the JavaScript hierarchies. */
public final class JSHierarchyUtils {
  private JSHierarchyUtils() {
  }

  /** Orders the nodes of a hierarchy alphabetically by what they show. */
  public static Comparator<NodeDescriptor<?>> getComparator(Project project) {
    return Comparator.comparing(descriptor -> String.valueOf(descriptor));
  }
}
