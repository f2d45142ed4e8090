// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTNode;

public final class TreeUtil {
  private TreeUtil() {
  }

  /** Makes sure the whole tree below the node is built; stand-in trees are built eagerly, so this walks it. */
  public static void ensureParsed(ASTNode node) {
    if (node == null) return;
    for (ASTNode child : node.getChildren(null)) ensureParsed(child);
  }

  /** The last child node of the type. */
  public static com.intellij.lang.ASTNode findChildBackward(com.intellij.lang.ASTNode parent, com.intellij.psi.tree.IElementType type) {
    com.intellij.lang.ASTNode[] children = parent.getChildren(null);
    for (int i = children.length - 1; i >= 0; i--) if (children[i].getElementType() == type) return children[i];
    return null;
  }
}
