// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.util;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;

/**
 * Renders an element on one line for a chooser: whitespace runs become one space, braces nested deeper than the depth
 * become {@code {...}}, and text longer than the length is cut with "...".
 */
public class PhpTrimRendererVisitor extends PsiElementVisitor {
  private final int myMaxLength;
  private final int myMaxDepth;
  private final StringBuilder myResult = new StringBuilder();

  public PhpTrimRendererVisitor(int maxLength, int maxDepth) {
    myMaxLength = maxLength;
    myMaxDepth = maxDepth;
  }

  @Override
  public void visitElement(PsiElement element) {
    String text = element.getText().replaceAll("\\s+", " ").trim();
    StringBuilder result = new StringBuilder();
    int depth = 0;
    for (char c : text.toCharArray()) {
      if (c == '{' && ++depth == myMaxDepth + 1) result.append("{...");
      if (depth <= myMaxDepth) result.append(c);
      if (c == '}' && depth-- == myMaxDepth + 1) result.append('}');
    }
    myResult.append(result.length() > myMaxLength ? result.substring(0, Math.max(0, myMaxLength - 3)) + "..." : result);
  }

  @Override
  public String toString() {
    return myResult.toString();
  }
}
