// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.formatter;

import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;

public final class PhpFormatterUtil {
  private PhpFormatterUtil() {
  }

  /** Whether the token is a modifier keyword such as public, static or final. */
  public static boolean isModifier(IElementType type) {
    return PhpTokenTypes.tsMODIFIERS.contains(type);
  }
}
